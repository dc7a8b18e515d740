/*
 * Runs the recharge screen. It loads price options from the server on a worker thread, shows one
 * row per option plus a custom-amount row, posts a buy request when a row is tapped, and opens
 * ActPay with the returned bill. Worker threads never touch views: they post Messages to
 * MyHandler, which runs on the main thread, shows or hides progress and calls back into the
 * activity. The agreement tick keeps its state in the view tag tag_data_first, and each buy tap
 * checks it first. A RESULT_OK from ActPay is passed to this screen's caller, and a success dialog
 * then closes the screen.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.BillRequestBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值页
 */
public class ActRecharge extends Activity {

	/**
	 * Created in onCreate on the main thread, so its messages are handled there; every result from
	 * requestNew and submitPay reaches the UI only through this handler.
	 */
	MyHandler handler;
	
	/**
	 * The one price entry behind the custom-amount row. The text watcher rewrites its count on
	 * every edit, and the custom buy button submits this same object.
	 */
	EggPriceInfo zidingyiInfo;
	/**
	 * Custom-amount row, inflated last by changePriceList; it stays null until the first price
	 * list arrives, and the text watcher writes its price label.
	 */
	View zidingyiView;
	/**
	 * Tags the ActPay launch so that onActivityResult reacts only to that result.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1010;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharge);
		
		((TextView)findViewById(R.id.menu_title)).setText(R.string.recharge);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new MyHandler(this);
		
		// The tick starts selected with tag true, so the agreement counts as accepted until the
		// user unticks it.
		findViewById(R.id.protocol_tick_part).setSelected(true);
		findViewById(R.id.protocol_tick_part).setTag(R.id.tag_data_first,true);
		findViewById(R.id.protocol_tick_part).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listeners here share this debounce: a tap within 800 ms of the last accepted
				// tap is ignored, and only accepted taps store a new time. Example: taps at 0, 500
				// and 900 ms give accepted, ignored (500 ≤ 800) and accepted (900 > 800).
				Long lastClickTime = (Long)v.getTag(R.id.tag_data_last_time);
				if(lastClickTime!=null){
					Long currentTime = System.currentTimeMillis();
					Long span = currentTime-lastClickTime;
					if(span<=800){
						return;
					}
				}
				v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				// Toggles the stored flag and the selected look together: false becomes true,
				// while true or a missing tag becomes false.
				Boolean isChecked = (Boolean) v.getTag(R.id.tag_data_first);
				if(isChecked!=null && !isChecked){
					v.setTag(R.id.tag_data_first,true);
					((ImageView)v).setSelected(true);
				}else{
					v.setTag(R.id.tag_data_first,false);
					((ImageView)v).setSelected(false);
				}
			}
		});
		
		TextView protocalText = findViewById(R.id.protocal_text);
		String allText = getString(R.string.str_chongzhixieyi_aggrement);
		SpannableString spannableString = new SpannableString(allText);
		// The full agreement text must contain the agreement name. The span runs from its index to
		// index plus length, end exclusive; for example, a name found at 4 with length 6 colours
		// characters 4 to 9.
		int start = allText.indexOf(getString(R.string.str_chongzhixieyi));
		int end = start+getString(R.string.str_chongzhixieyi).length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_color_1))
				, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		protocalText.setText(spannableString);
		protocalText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long lastClickTime = (Long)v.getTag(R.id.tag_data_last_time);
				if(lastClickTime!=null){
					Long currentTime = System.currentTimeMillis();
					Long span = currentTime-lastClickTime;
					if(span<=800){
						return;
					}
				}
				v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				Intent intent = new Intent();
				intent.setClass(ActRecharge.this, ActWebView.class);
				// The agreement page gets the user id as the upk query parameter.
				intent.putExtra("url", getString(R.string.url_chongzhi_xieyi)+"?upk="+UserBiz.getUid());
				intent.putExtra("title", getString(R.string.str_chongzhixieyi));
				startActivity(intent);
			}
		});
		// Allocated before any row exists, so the watcher and the custom buy listener always have
		// an object to read and write.
		zidingyiInfo = new EggPriceInfo();
		// Posting REQUEST_NEW shows the progress dialog on the main thread, and that handler then
		// starts the price request.
		handler.sendEmptyMessage(MsgBean.REQUEST_NEW);
	}

	/**
	 * True while a worker thread runs requestNew; startRequest starts no new thread while it is
	 * set.
	 */
	boolean isRequestingNew = false;
	protected void startRequest() {
		if(!isRequestingNew ){
			new Thread(){
				@Override
				public void run() {
					isRequestingNew = true;
					requestNew();
					isRequestingNew = false;
				}
			}.start();
		}
	}
	
	
	/**
	 * Runs on a worker thread and reports only through handler messages. A code other than 200
	 * posts a toast, and state -1 posts a dialog and clears stored user info. State 1 posts the
	 * parsed list, any other state posts a dialog with rspMsg, and any exception posts MSG_ERROR.
	 * Each of these messages hides the progress dialog.
	 */
	protected void requestNew() {
		try{
			List<EggPriceInfo> infoList = new ArrayList<>();
			JSONObject jsonData = new JSONObject();
			jsonData.put("token", UserBiz.getToken());
			jsonData.put("uid", UserBiz.getUid());
			jsonData.put("deviceType", "1");
			jsonData.put("deviceId", SystemUtils.getDeviceId(this));
			JSONObject reobj = HttpService.requestValid(UrlBean.getUserGetRechargePrice(), "POST", jsonData);
			// A missing code defaults to "-1", so a reply without one is handled like a failed
			// request.
			if(!"200".equals(JSONUtils.getString(reobj, "code", "-1"))){
				Message msg = Message.obtain();
    			msg.what = MsgBean.MSG_TOAST;
    			msg.obj = getResources().getString(R.string.msg_invalid_request);
    			handler.sendMessage(msg);
    			return;
			}
			// "ret" holds JSON text that is parsed a second time. If it is missing, "{}" gives
			// state "0", which falls to the last branch and shows a dialog with an empty message.
			JSONObject retObj = new JSONObject(JSONUtils.getString(reobj,"ret","{}"));
			String state = JSONUtils.getString(retObj,"state","0");
			// The dialog is posted before the user info is cleared, and no list is delivered.
			if("-1".equals(state)){
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_DIALOG;
				msg.obj = JSONUtils.getString(retObj,"rspMsg","");
				handler.sendMessage(msg);
				UserBiz.clearUserInfo();
				return;
			}else if("1".equals(state)){
				// getJSONArray throws when "result" is missing, so that reply ends in the catch
				// and MSG_ERROR.
				JSONArray array = retObj.getJSONArray("result");
				int count = array.length();
				for(int i = 0; i<count; i++){
					JSONObject itemObj = array.getJSONObject(i);
					EggPriceInfo item = new EggPriceInfo();
					item.id = JSONUtils.getString(itemObj, "id", "");
					item.desc = JSONUtils.getString(itemObj, "fudouDesc", "");
					item.discountDesc = JSONUtils.getString(itemObj, "discountDesc", "");
					item.count = JSONUtils.getString(itemObj, "fudouCount", "");
					item.priceDesc = JSONUtils.getString(itemObj, "priceDesc", "");
					item.saveDesc = JSONUtils.getString(itemObj, "saveDesc", "");
					item.first = JSONUtils.getString(itemObj, "first", "0");
					infoList.add(item);
				}
				// An empty result still reaches the handler; the table then shows only the
				// custom-amount row.
				Message msg = Message.obtain();
				msg.what = MsgBean.REQUEST_NEW_FINISH;
				msg.obj = infoList;
				handler.sendMessage(msg);
				
			}else{
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_DIALOG;
				msg.obj = JSONUtils.getString(retObj,"rspMsg","");
				handler.sendMessage(msg);
			}

		}catch(Exception e){
			handler.sendEmptyMessage(MsgBean.MSG_ERROR);
		}
	}
	
	/**
	 * Set on the main thread before the worker starts, so a second MSG_SUBMIT arriving while a
	 * purchase request is running starts no new request.
	 */
	boolean isSubmitting = false;
	protected void startSubmit(EggPriceInfo item) {
		if(!isSubmitting){
			isSubmitting = true;
			// id and count are copied before the thread starts, so watcher edits to
			// zidingyiInfo.count during the request do not change what is sent.
			final String id = item.id;
			final String count = item.count;
			new Thread(){
				@Override
				public void run() {
					submitPay(id,count);
					// Cleared once submitPay returns on any path, because submitPay catches its
					// own exceptions.
					isSubmitting = false;
				}
			}.start();
		}
	}
	
	/**
	 * Worker-thread purchase request, with the same code and state handling as requestNew. On
	 * state 1 it builds a BillRequestBean from aid, needPay and desc and asks the handler to open
	 * payment.
	 */
	protected void submitPay(String id, String count) {
		try{
			JSONObject jsonData = new JSONObject();
			jsonData.put("uid", UserBiz.getUid());
			jsonData.put("deviceType", "1");
			jsonData.put("deviceId", SystemUtils.getDeviceId(this));
			jsonData.put("token", UserBiz.getToken());
			jsonData.put("count", count);
			jsonData.put("id", id);
			JSONObject reobj = HttpService.requestValid(UrlBean.getUserBuyRecharge(), "POST", jsonData);
			if(!"200".equals(JSONUtils.getString(reobj, "code", "-1"))){
				Message msg = Message.obtain();
    			msg.what = MsgBean.MSG_TOAST;
    			msg.obj = getResources().getString(R.string.msg_invalid_request);
    			handler.sendMessage(msg);
    			return;
			}
			JSONObject retObj = new JSONObject(JSONUtils.getString(reobj,"ret","{}"));
			String state = JSONUtils.getString(retObj,"state","0");
			if("-1".equals(state)){
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_DIALOG;
				msg.obj = JSONUtils.getString(retObj,"rspMsg","");
				handler.sendMessage(msg);
				UserBiz.clearUserInfo();
				return;
			}else if("1".equals(state)){
				BillRequestBean item = new BillRequestBean();
				item.aid = JSONUtils.getString(retObj, "aid", "");
				item.needPay = JSONUtils.getString(retObj, "needPay", "");
				item.desc = JSONUtils.getString(retObj, "desc", "");
				
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_ACTION_START_PAY_CLIENT;
				msg.arg1 = 0;
				msg.obj = item;
				handler.sendMessage(msg);
				
			}else{
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_DIALOG;
				msg.obj = JSONUtils.getString(retObj,"rspMsg","");
				handler.sendMessage(msg);
			}

		}catch(Exception e){
			e.printStackTrace();
			handler.sendEmptyMessage(MsgBean.MSG_ERROR);
		}
	}


	/**
	 * Shared by every server price button; the tapped entry is the EggPriceInfo that
	 * changePriceList stored as the button's tag.
	 */
	private View.OnClickListener priceClickListener  = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Long lastClickTime = (Long)v.getTag(R.id.tag_data_last_time);
			if(lastClickTime!=null){
				Long currentTime = System.currentTimeMillis();
				Long span = currentTime-lastClickTime;
				if(span<=800){
					return;
				}
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
			// Buying needs the agreement ticked; otherwise only a toast is shown.
			boolean check = checkProtocol();
			if(!check){
				ToastUtils.showToast(ActRecharge.this,getString(R.string.recharge_tick_agreement_first));
				return;
			}
			
			EggPriceInfo item = (EggPriceInfo) v.getTag();
			Message msg = Message.obtain();
			msg.what = MsgBean.MSG_SUBMIT;
			msg.obj = item;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Submits the shared custom entry after the same debounce and agreement check. An empty count
	 * or "0" is rejected, and "0" is what the watcher stores for an empty field.
	 */
	private OnClickListener priceZidingyiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Long lastClickTime = (Long)v.getTag(R.id.tag_data_last_time);
			if(lastClickTime!=null){
				Long currentTime = System.currentTimeMillis();
				Long span = currentTime-lastClickTime;
				if(span<=800){
					return;
				}
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
			boolean check = checkProtocol();
			if(!check){
				ToastUtils.showToast(ActRecharge.this,getString(R.string.recharge_tick_agreement_first));
				return;
			}
			if(TextUtils.isEmpty(zidingyiInfo.count) || "0".equals(zidingyiInfo.count)){
				ToastUtils.showToast(ActRecharge.this, R.string.str_empty_recharge);
				return;
			}
			
			Message msg = Message.obtain();
			msg.what = MsgBean.MSG_SUBMIT;
			msg.obj = zidingyiInfo;
			handler.sendMessage(msg);
		}
	};
	private TextWatcher editAmountTextChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Empty input is stored as "0", so the label reads 0 plus the unit and the buy button
			// refuses it.
			zidingyiInfo.count = s.toString();
			if(TextUtils.isEmpty(zidingyiInfo.count)){
				zidingyiInfo.count = "0";
			}
			try{
				// Caps the amount: 1000 or more becomes 999, with a toast, so typing 1000 leaves
				// "999". The listener is removed around setText so that the rewrite does not call
				// this method again. Text that does not parse as an int is caught and kept as
				// typed.
				if(Integer.parseInt(zidingyiInfo.count) >=1000 ){
					EditText sender = findViewById(R.id.edit);
					sender.removeTextChangedListener(this);
					zidingyiInfo.count = "999";
					sender.setText(zidingyiInfo.count);
					sender.addTextChangedListener(this);
					ToastUtils.showToast(ActRecharge.this,R.string.str_not_more_than_1000);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			((TextView)zidingyiView.findViewById(R.id.priceDesc)).setText(zidingyiInfo.count+getString(R.string.str_yuan));
		}
	};
	/**
	 * Runs on the main thread from REQUEST_NEW_FINISH. It clears the table, adds one row per entry
	 * in list order with desc as title, discountDesc as subtitle and the entry as the button tag,
	 * and then appends the custom row with its watcher and listener.
	 */
	private void changePriceList(List<EggPriceInfo> priceList) {
		TableLayout pricePart = findViewById(R.id.tl_price);
		
		pricePart.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i = 0; i< priceList.size(); i++){
			View itemView = inflater.inflate(R.layout.recharge_price_item, pricePart,false);
			pricePart.addView(itemView);
			EggPriceInfo item = priceList.get(i);
			((TextView)itemView.findViewById(R.id.title)).setText(item.desc);
			((TextView)itemView.findViewById(R.id.tv_subtitle)).setText(item.discountDesc);
			TextView btnClick = itemView.findViewById(R.id.btn_sure);
			btnClick.setTag(item);
			btnClick.setOnClickListener(priceClickListener);
		}
		//自定义部分
		zidingyiView = inflater.inflate(R.layout.recharge_price_item_zidingyi, pricePart,false);
		pricePart.addView(zidingyiView);
		((EditText)zidingyiView.findViewById(R.id.edit)).addTextChangedListener(editAmountTextChangeListener);
		((Button)zidingyiView.findViewById(R.id.btn_sure)).setOnClickListener(priceZidingyiClickListener);
	}

	/**
	 * A missing tag counts as agreed; only an explicit false blocks buying.
	 */
	private boolean checkProtocol() {
		Boolean isChecked = (Boolean) findViewById(R.id.protocol_tick_part).getTag(R.id.tag_data_first);
		return isChecked==null || isChecked;
	}
	/**
	 * Holds the activity weakly, so a queued message does not keep a closed screen in memory;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ActRecharge> activity;
		
		MyHandler(ActRecharge act){
			activity = new WeakReference<ActRecharge>(act);
		}
		public void handleMessage(Message msg) {
			ActRecharge act = activity.get();
			if (act == null) {
				return;
			}
            // REQUEST_NEW starts loading prices, REQUEST_NEW_FINISH builds the price list,
            // MSG_SUBMIT starts a purchase, and MSG_ACTION_START_PAY_CLIENT opens payment. MSG_TOAST
            // shows a toast, MSG_DIALOG shows a dialog, and MSG_ERROR (a request that threw) hides
            // progress and shows the generic error.
            switch (msg.what) {
            case MsgBean.MSG_TOAST:
            	ProgressUtils.hideProgress();
            	ToastUtils.showToast(act, (String) msg.obj);
            	break;
           
            case MsgBean.REQUEST_NEW:
            	ProgressUtils.showProgress(act, R.string.progress_title, R.string.progress_dealing);
            	act.startRequest();
            	break;
            case MsgBean.REQUEST_NEW_FINISH:
            	ProgressUtils.hideProgress();
            	if(msg.obj!=null){
            		act.changePriceList((List<EggPriceInfo>) msg.obj);
            	}
            	break;
            case MsgBean.MSG_SUBMIT:
            	ProgressUtils.showProgress(act, R.string.progress_title, R.string.progress_dealing);
            	act.startSubmit((EggPriceInfo)msg.obj);
            	break;
            case MsgBean.MSG_ACTION_START_PAY_CLIENT:
            	ProgressUtils.hideProgress();
            	act.startPayClient((BillRequestBean)msg.obj);
            	break;
            case MsgBean.MSG_ERROR: //请求失败
            	ProgressUtils.hideProgress();
            	ToastUtils.showToast(act, R.string.msg_invalid_request);
            	break;
            case MsgBean.MSG_DIALOG: //获取数据失败
            	ProgressUtils.hideProgress();
            	DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj,
						R.string.sure, null);
            	break;
            }
		}
	}

	

	/**
	 * Hands the bill to ActPay as a Serializable extra named billrequestbean, together with type
	 * "recharge". The outcome returns through onActivityResult with REQUEST_CODE_PAYMENT.
	 */
	private void startPayClient(BillRequestBean item) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("billrequestbean", item);
		bundle.putString("type",type);
		intent.putExtras(bundle);
		intent.setClass(this,ActPay.class);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	String type = "recharge";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the payment screen acts. It sets this screen's own result before the
		// dialog, and the dialog button closes the screen; any other result leaves the screen
		// open.
		if(requestCode == REQUEST_CODE_PAYMENT){
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				DialogUtils.showDialogOneButton(ActRecharge.this, R.string.dialog_tips, R.string.str_recharge_success, R.string.sure, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			}
		}
	}

	/**
	 * Plain holder for one price option. Every field is a string parsed from the server reply;
	 * count is also fed by the custom-amount field.
	 */
	private static class EggPriceInfo{
		String first;
		String id;
		String desc;
		String count;
		String priceDesc;
		String discountDesc;
		String saveDesc;
	}
}

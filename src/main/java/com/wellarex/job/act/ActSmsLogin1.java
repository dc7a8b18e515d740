/*
 * Phone-number screen that starts SMS login. The user must tick the agreement checkbox and enter
 * 11 digits. Tapping the SMS button then posts the phone number and device data to the code
 * endpoint on a background thread, at most once per second. That thread reports back only through
 * MyHandler messages: a toast or dialog on failure, or MSG_ACTION_STEP_2, which opens ActSmsLogin2
 * for a result with the phone number. When that step returns RESULT_OK, this screen passes
 * RESULT_OK back on its own launch intent and finishes.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.InputMethodUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActSmsLogin1 extends Activity {
	private MyHandler handler;
	/**
	 * Looked up after the SMS listener is registered, which works because the listener reads it
	 * only when clicked.
	 */
	EditText phone;

	private boolean phoneLogining = false;
	/**
	 * Request code for ActSmsLogin2; onActivityResult matches on it.
	 */
	private final int REQUEST_SMS_LOGIN = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_sms_login_1);

		handler = new MyHandler(this);

		// 关闭页面
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 请求短信验证码
		findViewById(R.id.sms).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 未同意协议不能点击登陆
				if(!checkCheckBoxStatus()){
					return;
				}
				// The view's tag stores the time of the last accepted tap. Taps at t=0 and t=600
				// ms: the second returns early. A tap at t=1200 ms is accepted and stores the new
				// time.
				Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
				if (lastTime != null) {
					// 1秒内不允许重复请求
					if (System.currentTimeMillis() - lastTime > 1000) {
						v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					} else {
						return;
					}
				} else {
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				}

				// Read when the button is tapped, so edits made up to that moment count.
				String phoneNo = phone.getText().toString();

				// Exactly 11 digits are required.
				if (!TextUtils.isEmpty(phoneNo) && TextUtils.isDigitsOnly(phoneNo)&& phoneNo.length() == 11) {

					// Passes the exact 11-digit string, with no formatting stripped.
					getValidCodeSms(phoneNo);
				} else {
					ToastUtils.showToast(ActSmsLogin1.this, R.string.phone_input_error);
				}

			}
		});

		phone = findViewById(R.id.phone);

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//显示隐藏  清空电话按钮
				View iv_delete = findViewById(R.id.iv_delete);
				// The clear button is shown only while the field holds text.
				iv_delete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Brings up the phone-number keypad.
		phone.setInputType(InputType.TYPE_CLASS_PHONE);

		//点击删除按钮
		findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone.setText("");
			}
		});

		//点击勾选框外层布局
		findViewById(R.id.checkbox_ll_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initAndBindCheckBox later sets an equivalent click listener on this same layout,
				// replacing this one.
				findViewById(R.id.checkbox_sms).performClick();
			}
		});

		// After 500 ms, focuses the phone field and opens the soft keyboard.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActSmsLogin1.this.runOnUiThread(new Runnable() {
					public void run() {
						phone.requestFocus();
						InputMethodUtils.show(ActSmsLogin1.this, phone);
					}
				});
			}
		}, 500);
		//同意勾选框
		initAndBindCheckBox((LinearLayout) findViewById(R.id.checkbox_ll_sms),
				(TextView) findViewById(R.id.checkbox_tv_sms),
				(CheckBox) findViewById(R.id.checkbox_sms),
				(TextView) findViewById(R.id.checkbox_tips_sms));

	}

	/**   同意勾选框
	 * CheckBox初始化和绑定事件
	 * @param checkBoxLayout     //整个模块
	 * @param protocolTextView   //协议部分文字
	 * @param protocolCheckBox     //校验框
	 * @param tipsText   //提示文字
	 */
	private void  initAndBindCheckBox(LinearLayout checkBoxLayout,
									  final TextView protocolTextView, final CheckBox protocolCheckBox,
									  final TextView tipsText) {
		//勾选框状态 发生改变
		protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking hides the warning tip; unchecking leaves it as is. checkCheckBoxStatus
				// shows it again when an unchecked SMS tap occurs.
				if (isChecked) {
					tipsText.setVisibility(View.INVISIBLE);
				}
			}
		});
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				protocolCheckBox.performClick();
			}
		});
		// The agreement sentence is split at the two document names into clickable ranges. Text
		// before the first name toggles the checkbox; each name opens its document; text after the
		// second name toggles the checkbox. Text between the two names gets only the colour span.
		// If the first name starts at 5 and is 6 chars long, its link covers [5, 11).
		String totalStr = getString(R.string.str_agreeprotol);
		String subStr = getString(R.string.onekeylogin_protol_1);
		String subStr2 = getString(R.string.onekeylogin_protol_2);
		int index1 = totalStr.indexOf(subStr);
		int index2 = totalStr.indexOf(subStr2);
		//设置字符串
		SpannableString ss = new SpannableString(totalStr);

		int textColor =  getResources().getColor(R.color.text_color_level_2);
		// Base colour for the whole sentence. The toggle spans skip super.updateDrawState, so they
		// keep this colour. The two document spans call super and take the link colour.
		ss.setSpan(new ForegroundColorSpan(textColor), 0, totalStr.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);// 去除下划线
			}

			@Override
			public void onClick(View widget) {
				// Clears the tap highlight so toggling through the text does not flash a
				// background.
				if (widget instanceof TextView) {
					((TextView) widget).setHighlightColor(Color.TRANSPARENT);
				}
				protocolCheckBox.performClick();
			}
		}, 0, index1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);// 去除下划线
			}

			@Override
			public void onClick(View widget) {
				// Same one-second guard as the SMS button, stored in the tag of the TextView that
				// was tapped.
				Long lastTime = (Long) widget.getTag(R.id.tag_data_last_time);
				if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
					widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				} else {
					return;
				}

				Intent intent = new Intent();
				intent.setClass(ActSmsLogin1.this, ActWebView.class);
				// Agreement page URL from resources; allowResetTitle is a flag ActWebView reads
				// from the intent.
				intent.putExtra("url", getString(R.string.url_ruanjianxieyi));
				intent.putExtra("allowResetTitle", true);
				startActivity(intent);
			}
		}, index1, index1 + subStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);// 去除下划线
			}

			@Override
			public void onClick(View widget) {
				Long lastTime = (Long) widget.getTag(R.id.tag_data_last_time);
				if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
					widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				} else {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ActSmsLogin1.this, ActWebView.class);
				intent.putExtra("url", getString(R.string.url_privacy));
				intent.putExtra("allowResetTitle", true);
				startActivity(intent);
			}
		}, index2, index2 + subStr2.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);// 去除下划线
			}

			@Override
			public void onClick(View widget) {
				if (widget instanceof TextView) {
					((TextView) widget).setHighlightColor(Color.TRANSPARENT);
				}
				protocolCheckBox.performClick();
			}
		}, index2+subStr2.length(), totalStr.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

		protocolTextView.setText(ss);
		//使协议文字可点击
		protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
		//去除点击高亮色
		protocolTextView.setHighlightColor(Color.TRANSPARENT);

	}



	/**
	 * Blocks a second request while a worker is active. The worker thread sets it before
	 * requestSms and clears it once requestSms returns, whatever the outcome.
	 */
	boolean isRequestingSms = false;

	protected void getValidCodeSms( final  String phoneNumber) {

		if (isRequestingSms) {
			return;
		}
		// Every MyHandler branch hides this progress indicator, and requestSms always sends one
		// message, so the indicator is dismissed on each outcome.
		ProgressUtils.showProgress(this, R.string.progress_title,R.string.progress_dealing);

		new Thread() {
			public void run() {
				isRequestingSms = true;
				requestSms( phoneNumber);

				isRequestingSms = false;
			}
		}.start();
	}

	/**
	 * Runs on the worker thread and reports only through the handler. A code other than "200"
	 * gives an invalid-request toast. State "1" in the nested ret JSON moves to step 2. Any other
	 * state shows a dialog with rspMsg or a default text. Any exception gives a system-busy toast.
	 */
	protected void requestSms( String phone) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("phone", phone);
			obj.put("deviceType", "1");
			obj.put("deviceId", SystemUtils.getDeviceId(ActSmsLogin1.this));

			String url = UrlBean.getRegGetCode();
			JSONObject result = HttpService.requestValid(url, "POST", obj);

			// A missing code falls back to "-1", so it is treated as a failed request.
			String rtnCode = JSONUtils.getString(result, "code", "-1");
			if (!"200".equals(rtnCode)) {
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_TOAST;
				msg.obj = getResources().getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
			String ret = JSONUtils.getString(result, "ret", "");

			// ret holds JSON as a string; an absent ret defaults to "", which JSONObject rejects,
			// sending the flow to the catch block.
			JSONObject jo = new JSONObject(ret);
			String state = jo.getString("state");

			Message msg = Message.obtain();
			if ("1".equals(state)) {
				msg.what = MsgBean.MSG_ACTION_STEP_2;
				msg.obj = phone;

				handler.sendMessage(msg);
			} else {
				msg.what = MsgBean.MSG_DIALOG;
				// The server's rspMsg is shown when present; otherwise a local failure text.
				msg.obj = JSONUtils.getString(jo, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();

			Message msg = Message.obtain();
			msg.what = MsgBean.MSG_TOAST;
			msg.obj = getResources().getString(R.string.system_busy);

			handler.sendMessage(msg);
		}
	}

	/**
	 * Every branch hides the progress indicator before its action. The success branch returns this
	 * screen's own launch intent as the result data.
	 */
	private class MyHandler extends Handler {

		WeakReference<ActSmsLogin1> acts;

		MyHandler(ActSmsLogin1 act) {
			acts = new WeakReference<ActSmsLogin1>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActSmsLogin1 act = acts.get();
			if (act == null) {
				return;
			}

			switch (msg.what) {
				case MsgBean.MSG_TOAST:
					ProgressUtils.hideProgress();
					ToastUtils.showToast(act, (String) msg.obj);
					break;
				case MsgBean.MSG_DIALOG:
					ProgressUtils.hideProgress();
					DialogUtils.showDialogOneButton( act, R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
					break;
				case MsgBean.MSG_ACTION_STEP_2:
					ProgressUtils.hideProgress();
					// Receives the phone number that requestSms put in msg.obj.
					act.startValidSmsCode( (String) msg.obj);
					break;
				case MsgBean.MSG_PHONE_LOGIN_SUCCESS:
					ProgressUtils.hideProgress();
					Intent data = ActSmsLogin1.this.getIntent();
					ActSmsLogin1.this.setResult(Activity.RESULT_OK, data);
					act.finish();
					break;
				case MsgBean.MSG_PHONE_LOGIN_ERROR:
					ProgressUtils.hideProgress();
					ToastUtils.showToast(act, R.string.system_busy);
					break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the code step returns RESULT_OK, this screen closes as well and hands RESULT_OK on.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SMS_LOGIN) {
			handler.sendEmptyMessage(MsgBean.MSG_PHONE_LOGIN_SUCCESS);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Launches the code-entry step with the phone number, then stores the current time as the last
	 * SMS time.
	 */
	private void startValidSmsCode( String phoneStr) {
		Intent it = new Intent();
		it.setClass(ActSmsLogin1.this, ActSmsLogin2.class);
		it.putExtra("phone", phoneStr);
		startActivityForResult(it, REQUEST_SMS_LOGIN);
		ClientDataBiz.setLastSmsTime(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress indicator still open so it does not outlive the screen.
		ProgressUtils.hideProgress();
		super.onDestroy();
	}


	//未勾选协议提示 判断
	private  boolean  checkCheckBoxStatus(){
		CheckBox protocolCheckbox = findViewById(R.id.checkbox_sms);
		// Tip that this method shows when the SMS button is tapped while unchecked; checking the
		// box hides it again.
		View tv_tips=findViewById(R.id.checkbox_tips_sms);
		// Returns true only when the box exists and is checked. Otherwise false is returned, with
		// the tip shown if the box exists.
		if (protocolCheckbox!=null&&protocolCheckbox.isChecked()){
			tv_tips.setVisibility(View.INVISIBLE);
			return true;
		}
		else  if (protocolCheckbox!=null){
			tv_tips.setVisibility(View.VISIBLE);

		}
		return false;
	}
}

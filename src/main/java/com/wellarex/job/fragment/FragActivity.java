/*
 * Shows a pull-to-refresh list of events fetched from the server and opens a web page for an open
 * event when its row is tapped. onResume asks MyHandler to load on first open, or once more than
 * ten minutes have passed since ClientDataBiz's last view time. The handler then starts a worker
 * thread, guarded by isRequesting, which posts either the parsed list or a toast text back. On the
 * main looper the handler gives the list to ActivityAdapter and clears firstOpen, so later resumes
 * reload only by the time rule.
 */
package com.wellarex.job.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellarex.job.App;
import com.wellarex.job.R;
import com.wellarex.job.act.ActActivityWebView;
import com.wellarex.job.act.ActOneKeyLogin;
import com.wellarex.job.bean.ActivityBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.lib.PullToRefreshListView;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.FileCache;
import com.wellarex.job.util.ImageLoader;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragActivity extends Fragment {
	 
	 /**
	  * Forces a load on every resume until a list has been delivered, and is set back to true when
	  * the view is first inflated.
	  */
	 boolean firstOpen = true;
	/**
	 * 10 * 60 * 1000 = 600000 ms, the reload interval checked in onResume.
	 */
	private long TIME_DIFF = 10 * 60 * 1000;
	private MyHandler handler = null;
	ImageView btnAdd;
	LayoutInflater inflater;
	ListView lv;
	private ActivityAdapter adapter;
	public Object mPauseLock = new Object();
	
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Created in onCreate so it is bound to the main looper before onResume posts
         // REQUEST_NEW.
         if (handler == null){
        	 handler = new MyHandler(this);
         }
     }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    this.inflater = inflater;
	    // The inflated view is reused across onCreateView calls. It must be removed from its old
	    // parent before it is returned, since a View can have only one parent.
	    if (view == null){
	    	view = inflater.inflate(R.layout.fragment_activity, container, false);
	    	pullToRefreshListView = view.findViewById(R.id.lvResult);
	    	// The adapter is set on the inner ListView that the PullToRefreshListView wraps.
	    	lv = pullToRefreshListView.getRefreshableView();
	     	adapter = new ActivityAdapter();
	    	lv.setAdapter(adapter );
	    	firstOpen = true; 
	    	
	    } else {
	    	 ViewGroup parent = (ViewGroup)view.getParent();  
             if (parent != null) {  
                 parent.removeView(view);  
             }  
	    }
        return view;
    }
	PullToRefreshListView pullToRefreshListView;
	private View view;
	
	@Override
	public void onResume(){
		super.onResume();
		// E.g. a last view time 11 minutes ago gives 660000 > 600000 and posts a load; at 5
		// minutes nothing is posted unless firstOpen is still true.
		if (firstOpen || ((System.currentTimeMillis() - ClientDataBiz.getLastViewQuestionTime()) > TIME_DIFF)){
			handler.sendEmptyMessage(MsgBean.REQUEST_NEW);
		}
			
	}
	
	
 
 
	@Override
	public void onPause() {
		super.onPause();
	}
 
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * volatile so the main thread sees the worker's reset. A REQUEST_NEW that arrives while a load
	 * is running is dropped, not queued.
	 */
	volatile boolean isRequesting = false;
	private void startGetActivitys(){
		if (!isRequesting){
			isRequesting = true;
			new Thread() {
		        public void run() {
		        	requestActivities();
		        	// Cleared only after requestActivities returns, which catches every Exception
		        	// itself.
		        	isRequesting = false;
		        }
		    }.start();
		}
	}
	
	/**
	 * Runs on a worker thread and reports only through the handler: REQUEST_NEW_FINISH carries the
	 * list, MSG_TOAST carries toast text. A state other than -1, 0 or 1 sends no message; a caught
	 * exception sends MSG_TOAST.
	 */
	private void requestActivities() {
		
		try {
			JSONObject header = new JSONObject();
			// Session header sent with the POST, with deviceType fixed to "1".
			header.put("uid", UserBiz.getUid());
			header.put("deviceType", "1");
			header.put("deviceId",  SystemUtils.getDeviceId(this.getActivity()));
			header.put("token", UserBiz.getToken());
			
			JSONObject resultJson = HttpService.requestValid(UrlBean.getActivityList(),  "POST", header);
			
			// A missing code defaults to "-1", so it counts as a failed request.
			String code = JSONUtils.getString(resultJson, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_TOAST;
				msg.obj = this.getResources().getString(R.string.msg_invalid_request);
	            handler.sendMessage(msg);
				return ;
			}
			// ret holds a JSON string that is parsed a second time. A missing ret becomes "{}",
			// its state defaults to "0", and an empty toast is posted.
			String ret = JSONUtils.getString(resultJson, "ret", "{}");
			JSONObject retJsonObj = new JSONObject(ret);
			String state = JSONUtils.getString(retJsonObj, "state", "0");
			
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_TOAST;
				msg.obj = this.getResources().getString(R.string.msg_invalid_request);
	            handler.sendMessage(msg);
	            return ;
			} else if ( "1".equals(state)){
				// A missing "result" or "list" throws, which lands in the catch and posts the
				// generic toast.
				JSONObject result = retJsonObj.getJSONObject("result");
				JSONArray jsonArray = result.getJSONArray("list");
				ArrayList<ActivityBean> list = new ArrayList<ActivityBean>();
				// Missing item fields default to "", so every entry becomes a bean. An empty list
				// is still sent as REQUEST_NEW_FINISH.
				for (int i=0;i<jsonArray.length();i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					String id = JSONUtils.getString(obj, "id", "");
					String coverUrl = JSONUtils.getString(obj, "coverUrl", "");
					String title = JSONUtils.getString(obj, "title", "");
					String place = JSONUtils.getString(obj, "place", "");
					String url = JSONUtils.getString(obj, "url", "");
					String itemState = JSONUtils.getString(obj, "state", "");
					
					list.add(new ActivityBean(id, coverUrl, title, place, url, itemState));
				}

				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = MsgBean.REQUEST_NEW_FINISH;
				handler.sendMessage(msg);
				return ;
			} else if ("0".equals(state)){
				Message msg = Message.obtain();
				msg.obj = JSONUtils.getString(retJsonObj, "rspMsg", "");
				msg.what = MsgBean.MSG_TOAST;
				handler.sendMessage(msg);
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			// The application's resources, since the fragment may be detached by now.
			Message msg = Message.obtain();
			msg.what = MsgBean.MSG_TOAST;
			msg.obj = App.getInstance().getString(R.string.msg_invalid_request);
			handler.sendMessage(msg);
		}  
	}
	
	
	
	/**
	 * Message codes: REQUEST_NEW starts a load, REQUEST_NEW_FINISH delivers the list, MSG_TOAST
	 * shows a toast, MSG_DIALOG shows a one-button dialog, MSG_ERROR only hides the progress.
	 */
	private static class MyHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep a destroyed fragment alive, and they are
         * ignored once it is gone.
         */
        WeakReference<FragActivity> fragment;
         
        MyHandler(FragActivity lc) {
            this.fragment = new WeakReference<FragActivity>(lc);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	FragActivity fFragment = this.fragment.get();
            if (fFragment == null) {
                return;
            }
            if (msg.what == MsgBean.REQUEST_NEW) {
            	// Only spawns the worker, so the main looper never waits on the network.
            	fFragment.startGetActivitys();
            } else if (msg.what == MsgBean.REQUEST_NEW_FINISH) {
            	ProgressUtils.hideProgress();
            	@SuppressWarnings("unchecked")
				ArrayList<ActivityBean> datas = (ArrayList<ActivityBean>)msg.obj;
            	fFragment.resetData(datas);
            	// Cleared only when a list arrives, so after a failed load the next resume tries
            	// again.
            	fFragment.firstOpen = false;
            } else if (msg.what == MsgBean.MSG_DIALOG)
            {
        		ProgressUtils.hideProgress();
        		DialogUtils.showDialogOneButton(fFragment.getActivity(), R.string.dlg_title, (String)msg.obj,
            			R.string.sure,  null);
            } else if (msg.what == MsgBean.MSG_ERROR){
        		ProgressUtils.hideProgress();
            } else if (msg.what == MsgBean.MSG_TOAST) {
            	ProgressUtils.hideProgress();
            	ToastUtils.showToast(fFragment.getActivity(), (String)msg.obj);
            }
        }
    }
	
	
	/**
	 * The adapter exists only after onCreateView, so a list that arrives before then is dropped.
	 */
	private void resetData(ArrayList<ActivityBean> list) {
		if (adapter != null){
			adapter.setDatas(list);
		}
	}
	
	
	
	class ActivityAdapter extends BaseAdapter {
		/**
		 * One timestamp shared by every row, so the one-second guard covers the whole list and not
		 * each item.
		 */
		Long lastTime = null;
		ArrayList<ActivityBean> datas = new ArrayList<ActivityBean>();
	 	LayoutInflater inflater= LayoutInflater.from(FragActivity.this.getContext());
		private ImageLoader imageLoader;
		private ImageLoader.ImageLoaderParam loaderParam;
		/**
		 * Copies the beans into the adapter's own list, replacing the old contents, and then
		 * redraws.
		 */
		public void setDatas(ArrayList<ActivityBean> data) {
			datas.clear();
			datas.addAll(data);
			this.notifyDataSetChanged();
		}
	 	
		
		  ActivityAdapter() {
			 imageLoader = new ImageLoader(FragActivity.this.getContext(), FileCache.FILE_CACHE_TYPE.APP_CACHE);
			 this.loaderParam = imageLoader.new ImageLoaderParam(R.drawable.no_image, -1, -1, "");
		 }

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ActivityBean getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids are not stable across data resets.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when one is given, so every field and listener below must be
			// set again.
			if (convertView == null) {
				view = inflater.inflate(R.layout.act_activity_lv_item, parent, false);
			} else {
				view = convertView;
			}
			
			ImageView img = view.findViewById(R.id.img);
			TextView title = view.findViewById(R.id.title);
			TextView place = view.findViewById(R.id.place);
			TextView btnViewDetail = view.findViewById(R.id.btnViewDetail);
			ActivityBean item = getItem(position);
			imageLoader.DisplayImage(item.getCoverUrl(), img, loaderParam);
			title.setText(item.getTitle());
			place.setText(item.getPlace());
 			
			// Only state "0" rows are highlighted and clickable. Any other state, including ""
			// from a missing field, shows the ended label, and the listener is cleared so a
			// recycled row keeps no stale click.
			if ("0".equals(item.getState())) 
			{
				btnViewDetail.setText(R.string.chakanxiangqing);
				btnViewDetail.setBackgroundResource(R.drawable.round_corner_hightlight);
				
				// The click handler reads the row's bean from the tag at click time.
				view.setTag(item);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ignore repeated clicks within one second
						if (lastTime == null  || (System.currentTimeMillis() - lastTime) > 1000){
							
							// The login check comes before lastTime is set, so going to login does
							// not start the one-second window.
							if (!UserBiz.isUserLogin()) {
	    						Intent intent = new Intent();
	    						intent.setClass(getContext(), ActOneKeyLogin.class);
	    						startActivity(intent);
	    						return ;
	    					}
							
							ActivityBean tag = (ActivityBean)v.getTag();
							lastTime = System.currentTimeMillis();
							Intent intent = new Intent();
							// The web view gets the bean as JSON together with its url and title.
							intent.putExtra("data", tag.toJsonString());
							intent.setClass(getContext(), ActActivityWebView.class);
							intent.putExtra("url", tag.getUrl());
							intent.putExtra("title", tag.getTitle());
							startActivity(intent);
						}
						
					}
				});
			} else {
				btnViewDetail.setText(R.string.yijieshu);
				btnViewDetail.setBackgroundResource(R.drawable.round_corner_bg);
				view.setOnClickListener(null);
			}
			
			return view;
		}
		
	}
	
}

/*
 * Shows one recommended item, built from the "data" intent extra, as the single row of a
 * pull-to-refresh list whose row hosts a WebView that loads the item's URL. On creation a
 * background thread reports a view of the item's id over a POST request and signals failures back
 * through MyHandler. The pb field is shared: the adapter assigns it when it inflates the row, and
 * MyWebChromeClient drives it from load progress. Links that are not http(s) are either handed to
 * the system or ignored, depending on scheme, frame and user gesture.
 */
package com.wellarex.job.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.lib.PullToRefreshListView;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ActTuijianWebView extends Activity {

	CourseDetailAdapter adapter;
	MyHandler handler;
	private CourseBean courseBean;
    private PullToRefreshListView pullToRefreshListView;
	private ListView lv;
	/**
	 * Stays null until the adapter inflates its row, which is why MyWebChromeClient checks for
	 * null before using it.
	 */
	ProgressBar pb = null;
	LayoutInflater inflater;
	/**
	 * Matched in onActivityResult, together with RESULT_OK, before a refresh message is sent.
	 */
	private final int REQUEST_CODE_POSTANS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tuijian_webview);
        handler = new MyHandler(this);
		inflater=LayoutInflater.from(this);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});

		String str = getIntent().getStringExtra("data");
		// The title, the id used for the view report and the page URL all come from this bean.
		courseBean  = new CourseBean(str);

		TextView tvMenuTitle = findViewById(R.id.menu_title);
		tvMenuTitle.setText(courseBean.getTitle());

		pullToRefreshListView = findViewById(R.id.lvResult);
        // The adapter goes on the inner ListView, not on the pull-to-refresh wrapper itself.
        lv = pullToRefreshListView.getRefreshableView();
        adapter = new CourseDetailAdapter();
        lv.setAdapter(adapter);

		// The view is reported once for each onCreate, so recreating the activity reports it
		// again.
		addViewCount(courseBean.getId());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_POSTANS) {
			// Only a RESULT_OK return for request code 1000 sends REQUEST_NEW to the handler.
			handler.sendEmptyMessage(MsgBean.REQUEST_NEW);
		}
	}

	//上报浏览次数
	private void addViewCount(final String id) {
		// The request runs off the main thread, and its outcomes reach the UI only as handler
		// messages.
		new Thread() {
			public void run() {
                try{
					JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "1");
                    jsonObject.put("deviceId", SystemUtils.getDeviceId(ActTuijianWebView.this));
                    jsonObject.put("token", UserBiz.getToken());
					jsonObject.put("uid", UserBiz.getUid());
                    jsonObject.put("id", id);

					JSONObject jsonResult = HttpService.requestValid(UrlBean.getViewTuijian(), "POST", jsonObject);
					// A response without "code" defaults to "-1", so it counts as failed like any
					// value other than "200".
					String code = JSONUtils.getString(jsonResult, "code", "-1");
					if (!"200".equals(code)) {
                        // On a non-200 code, the invalid-request text travels in msg.obj with what
                        // set to MSG_TOAST.
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj=getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
						return;
					}
                }catch (Exception e){
					e.printStackTrace();
                    // Any exception, including a JSON or network failure, sends MSG_ERROR. The
                    // handler answers it by ending the pull-to-refresh and hiding the progress
                    // dialog on the main thread.
                    handler.sendEmptyMessage(MsgBean.MSG_ERROR);
                }
			}
		}.start();
	}

    private static class MyHandler
            extends Handler {

        WeakReference<ActTuijianWebView> activity;

        MyHandler(ActTuijianWebView act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActTuijianWebView act = activity.get();
            // When the activity has been collected, the message is dropped.
            if (act == null) {
                return;
            }
            // MSG_ERROR is the only message this handler acts on.
            if (msg.what == MsgBean.MSG_ERROR) {
                act.pullToRefreshListView.onRefreshComplete();
				ProgressUtils.hideProgress();
				return;
            }
		}
    }


	/**
	 * Always reports exactly one row of one view type, and returns courseBean for any position.
	 */
	class CourseDetailAdapter extends BaseAdapter {
		private final int TYPE_QUESTION = 0;
		private final int TYPE_ANS = 1;

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return courseBean;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_QUESTION;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewQuestion(position, convertView, parent);
		}

		private View getViewQuestion(int position, View convertView, ViewGroup parent) {
			// The WebView is configured and loaded only when the row is first inflated. A recycled
			// row keeps its WebView and only updates the comment section, so rebinding does not
			// reload the page.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_tuijian_web_views, parent, false);
				View pinglun_part=convertView.findViewById(R.id.pinglun_part);
				// getCount always returns 1, so this branch always hides pinglun_part, both here
				// and on the recycled path below.
				if(1==adapter.getCount()){
					pinglun_part.setVisibility(View.GONE);
				}else{
					pinglun_part.setVisibility(View.VISIBLE);
				}
				// Assigning the shared field here lets MyWebChromeClient update this row's
				// progress bar.
				pb = convertView.findViewById(R.id.pb);
				pb.setMax(100);
				WebView webView = convertView.findViewById(R.id.web);
				WebSettings setting=webView.getSettings();
				setting.setJavaScriptEnabled(true);
				setting.setDomStorageEnabled(true);
				setting.setDatabaseEnabled(true);
				setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
				setting.setAllowFileAccess(true);
				setting.setNeedInitialFocus(true);
				setting.setSupportZoom(true);
				setting.setBuiltInZoomControls(true);
				setting.setLoadWithOverviewMode(true);
				setting.setUseWideViewPort(true);
				setting.setJavaScriptCanOpenWindowsAutomatically(true);
				setting.setDefaultTextEncodingName("utf-8");
				setting.setPluginState(WebSettings.PluginState.ON);
				webView.setWebChromeClient(new MyWebChromeClient());
						// Links starting with "http" load in this same WebView. Links starting
						// with "mqqwpa" go to the system through ACTION_VIEW, and a missing
						// handler is only logged. For any other scheme, returning false leaves the
						// load to the WebView.
						webView.setWebViewClient(new WebViewClient(){
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (url.startsWith("http") || url.startsWith("https")) {
									view.loadUrl(url);
									return true;
								}else if (url.startsWith("mqqwpa")) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
									return true;
								}
								return false;
							}

							@Override
							public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
								String url = request.getUrl().toString();
								//非http链接在用户点击时交由系统打开; 页面自己的资源请求不启动其他应用
								if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("data:"))) {
									if (url.equalsIgnoreCase("about:blank")) {
										return null;
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									boolean canResolveActivity = intent.resolveActivity(getPackageManager()) != null;
									if (canResolveActivity && request.isForMainFrame() && request.hasGesture()) {
										startActivity(intent);
									}
									return null;
								} else {
									return super.shouldInterceptRequest(view, request);
								}
							}
							@Override
							public void onLoadResource(WebView view, String url) {
								// Resources starting with "tel:" return before reaching the
								// default handling.
								if (url.startsWith("tel:")) {
									return;
								}
								super.onLoadResource(view, url);
							}
						});
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(courseBean.getUrl());
				// The holder keeps the WebView, progress bar and comment section for the
				// recycled-view branch.
				ViewHolder holder = new ViewHolder();
				holder.webView = webView;
				holder.pb = pb;
				holder.pinglunPart=pinglun_part;
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if(1==adapter.getCount()){
					holder.pinglunPart.setVisibility(View.GONE);
				}else{
					holder.pinglunPart.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	private class MyWebChromeClient extends WebChromeClient{

		public void onProgressChanged(WebView view, int newProgress) {
			if (pb != null) {
				pb.setProgress(newProgress);
				// At 100 the bar is hidden; any lower value shows it again, for example when a
				// link starts a new load.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}


	static class ViewHolder {
		WebView webView;
		ProgressBar pb;
		View pinglunPart;
	}

}

/*
 * Displays one web page in a full-screen WebView. The URL comes from the "url" extra or is built
 * from "type" and "id" as a path under the app assets. The page loads on the first onResume rather
 * than in onCreate, and the activity forwards pause and resume to the WebView and tears it down in
 * onDestroy. Package downloads go to the system viewer, and the header title can be replaced by
 * the page title when the "allowResetTitle" extra is true.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarex.job.R;

public class ActWebView extends Activity {
    private ProgressBar pb;
    private WebView webView;
    private String url;
    private String type, id;
    /**
     * Read from the intent; when true, onReceivedTitle overwrites the title given in the extras.
     */
    private boolean allowResetTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_views);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        allowResetTitle = getIntent().getBooleanExtra("allowResetTitle", false);
        TextView tvMenuTitle = findViewById(R.id.menu_title);
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)){
            url = "file:///android_asset/pages/" + type + "/" + id + "/index.html";
        }
        tvMenuTitle.setText(title);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pb = findViewById(R.id.pb);
        pb.setMax(100);
        webView = findViewById(R.id.web);
        WebSettings setting = webView.getSettings();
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
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // A download is handed to the system only when the URL ends in ".apk" or the
                // mimetype is the Android package type. Any other download is ignored.
                if (url.endsWith(".apk") || "application/vnd.android.package-archive".equals(mimetype)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "http" load in place, links starting with "mqqwpa" go to the
                // system and a missing handler is only logged, and returning false leaves other
                // schemes to the WebView.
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
                // A URL that is not http(s) or data: starts an external activity only for a
                // main-frame request made with a user gesture that some activity can resolve. In
                // every case the method returns null or the default response, so the WebView
                // continues its own loading.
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
                // Resources starting with "tel:" return before the default handling.
                if (url.startsWith("tel:")) {
                    return;
                }
                super.onLoadResource(view, url);
            }
         });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // The activity's resume is forwarded so the WebView restarts the timers and media it
            // paused in onPause.
            webView.onResume();
            // 只在首次显示时加载, 返回时保留用户所在的页面
            if (!TextUtils.isEmpty(url) && webView.getUrl() == null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading about:blank, then removing the view from its parent, then destroying it all
            // happen before super.onDestroy; destroy comes only after the view is detached.
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    private class MyWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            // pb is assigned in onCreate before this client is attached, so it is non-null here.
            pb.setProgress(newProgress);
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // When the flag is false, the title from the "title" extra stays as it was set in
            // onCreate.
            if (allowResetTitle) {
                TextView tvMenuTitle = findViewById(R.id.menu_title);
                tvMenuTitle.setText(title);
            }
        }
    }
}

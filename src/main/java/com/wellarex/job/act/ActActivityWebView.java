/*
 * Shows a full-screen WebView that loads the "url" extra, fills a progress bar while pages load,
 * and replaces the toolbar title with the page title when allowResetTitle is passed as true. Link
 * clicks with an http prefix stay inside the WebView. URLs starting with mqqwpa and other non-web
 * requests are handed to other apps through ACTION_VIEW intents, and APK downloads go to an
 * external handler. The first load happens in onResume only while the WebView has no page, and
 * pause, resume and destroy are forwarded to the WebView.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 活动详情内的全屏Web View
 *
 */
public class ActActivityWebView extends Activity {

    private WebView webView;
    private String url;
    private String type;
    private String id;
    private ProgressBar pb;
    
    // 是否允许在标题栏显示web jsp的title
    private boolean allowResetTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_web_views);
        // Keeps the screen on as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // allowResetTitle defaults to false, so the "title" extra stays in the toolbar unless the
        // caller opts in.
        allowResetTitle = getIntent().getBooleanExtra("allowResetTitle", false);
        
        TextView tvTitle = findViewById(R.id.menu_title);
        tvTitle.setText(title);
        
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActActivityWebView.this.finish();
            }
        });
        
        pb = findViewById(R.id.pb);
        // Matches the 0–100 range that onProgressChanged reports.
        pb.setMax(100);
        
        webView = findViewById(R.id.web);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setDatabaseEnabled(true);
        
        // 不使用缓存, 总是从网络加载
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Plain file access is allowed, but the next two settings stop pages loaded from file URLs
        // from reading other files or other origins.
        wSet.setAllowFileAccess(true);
        wSet.setAllowFileAccessFromFileURLs(false);
        wSet.setAllowUniversalAccessFromFileURLs(false);
        wSet.setNeedInitialFocus(true);
        wSet.setSupportZoom(true);  // 支持缩放，默认为true。是下面那个的前提。
        wSet.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        wSet.setLoadWithOverviewMode(true);
        // With a wide viewport and overview mode, the page lays out at its own viewport width and
        // is zoomed out to fit the screen.
        wSet.setUseWideViewPort(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setDefaultTextEncodingName("utf-8");
        wSet.setPluginState(WebSettings.PluginState.ON);
        
        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                //判断是否是apk进行用浏览器下载操作 
                if (url.endsWith(".apk")
                        || "application/vnd.android.package-archive"
                                .equals(mimetype)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        
        webView.setWebChromeClient(new MyWebChromeClient());

        /*
         * WebViewClient就是帮助WebView去处理一些页面控制和请求通知的
         */
        webView.setWebViewClient(new WebViewClient() {

            /* 设置不用系统浏览器打开,直接显示在当前Web界面 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches https. Loading in the same view and returning
                // true keeps navigation inside this screen, while returning false lets the WebView
                // handle other schemes itself.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("mqqwpa")) {
                    // The component and selector are cleared and the category is set to browsable,
                    // so the intent resolves only by its URL. A missing handler is caught instead
                    // of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    WebResourceRequest request) {
                // Web and data: URLs load normally, and about:blank returns null so the WebView
                // loads it itself. Any other URL opens another app only if one resolves and the
                // request is a user-initiated main-frame navigation. For example, a tapped tel:
                // link opens the dialer, while the same URL requested by an iframe does not.
                String url = request.getUrl().toString();
                if (url.startsWith("http") || url.startsWith("https")
                        || url.startsWith("data:")) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    if(url.equalsIgnoreCase("about:blank")){
                        return null;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // 验证是否存在对应的action; 只在用户点击时打开, 页面自己的资源请求不启动其他应用
                    if (intent.resolveActivity(getPackageManager()) != null
                            && request.isForMainFrame() && request.hasGesture()) {
                        startActivity(intent);
                    }
                    return null;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // tel: URLs return before reaching super.onLoadResource.
                if (url.startsWith("tel:")) {
                    return;
                } else {
                    super.onLoadResource(view, url);
                }
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if( webView != null ) {
            webView.onResume();
            // 只在首次显示时加载, 返回时保留用户所在的页面
            if( !TextUtils.isEmpty(url) && webView.getUrl() == null ) {
                webView.loadUrl(url);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if( webView != null ) {
            webView.onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is blanked and removed from its parent before destroy() releases it, and
            // all of this happens before super.onDestroy.
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
    
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at exactly 100 and shown again for any lower value, e.g. 45
            // displays it at 45%.
            pb.setProgress(newProgress);
            if( newProgress == 100 ) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.VISIBLE);
            }
            
            super.onProgressChanged(view, newProgress);
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            
            // Only when the caller passed allowResetTitle does each page title overwrite the
            // toolbar text.
            if( allowResetTitle ) {
                TextView tvTitle = findViewById(R.id.menu_title);
                tvTitle.setText(title);
            }
        }
    }
}

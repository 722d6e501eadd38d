/*
 * Shows one web page, passed as the "url" intent extra, in a WebView with a back bar, a title line
 * and a progress bar. onCreate finds the views, loads the page, and then installs two clients: one
 * loads every requested link inside this same WebView, and the other copies the page title into
 * the header and shows the progress bar until loading reaches 100. The back key walks the WebView
 * history before it closes the screen, and onDestroy releases the WebView.
 */
package com.milerio.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.R;

public class LawsActivity extends Activity {
    private WebView webView;
    private RelativeLayout rl_back_laws;
    private TextView tv_title_laws;
    private ProgressBar pb_laws;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_laws);
        Intent intent = getIntent();
        webView = findViewById(R.id.wv_laws);
        rl_back_laws = findViewById(R.id.rl_back_laws);
        tv_title_laws = findViewById(R.id.tv_title_laws);
        pb_laws = findViewById(R.id.pb_laws);
        // The back bar always closes the screen, even when the WebView has pages in its history,
        // unlike the hardware back key below.
        rl_back_laws.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // With no intent or an empty "url" extra, a toast appears and onCreate returns before
        // loading anything or installing any client. The page stays blank, but the back bar
        // listener set above still closes the screen.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("url"))) {
            Toast.makeText(this, "连接错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lays the page out at its own declared width and then
        // zooms out to fit the screen; pinch zoom stays on but the on-screen zoom buttons are
        // hidden.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        //如果不设置WebViewClient，请求会跳转系统浏览器
        // 设置setWebViewClient对象
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                //返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器或第三方浏览器去打开
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view,title);
                // Appending "" turns a null title into the text "null" instead of passing null to
                // setText.
                tv_title_laws.setText(title+"");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_laws.setProgress(newProgress);
                // Each update sets the bar value first. For example, 40 sets the bar to 40 and
                // shows it if it was gone, and 100 hides it; the visibility checks only skip calls
                // that would change nothing.
                if (newProgress == 100) {
                    if(pb_laws.getVisibility() == View.VISIBLE)
                        pb_laws.setVisibility(View.GONE);
                } else {
                    if(pb_laws.getVisibility() == View.GONE)
                        pb_laws.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes one page back and consumes the key. Without history it calls
        // finish() and still falls through to super, which handles the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                //返回上一页面
                webView.goBack();
                return true;
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate assigned the field.
        if (webView != null)
            webView.destroy();
    }
}

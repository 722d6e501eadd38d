/*
 * Wraps an inner web view in a React Native native view and bridges it both ways. init inflates a
 * layout holding a progress bar and the inner web view, then routes the page's interface
 * callbacks, loading progress and page errors out as device events whose names start with
 * "ReactCusWebViewManager" followed by the key from setWebKey. The manager pushes the URL,
 * headers, key and status bar mode in through the setters, and runs the page's own script
 * functions through the javascript: calls. The stored URL and headers are shared by refreshPage
 * and by the link handler, which sends headers only to the same origin. onResume, onPause and
 * onDestroy follow the host lifecycle, and onDestroy leaves the inner view null.
 */
package com.milerio.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milerio.R;
import com.milerio.module.utils.ScreenShotUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class ReactCusWebView extends BaseWebView implements BaseWebView.Listener {

    private BaseWebView mWebView;
    private ProgressBar pb_webview;

    /**
     * Re-measures the view at its current width and height with exact specs and lays it out at its
     * current bounds, so children inflated here get sized without waiting for another layout pass
     * from outside.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    private String _url = "";
    private Map<String, String> _headers;
    private String key;
    /**
     * Stores the last value given to setStatusUI; the margin it controls is applied at once in
     * that method.
     */
    private Boolean statusUI = false;
    private ThemedReactContext context;
    private Activity activity;

    public ReactCusWebView(Context context, Activity mActivity){
        super(context);
        // The cast requires a ThemedReactContext, which the manager always passes; any other
        // Context fails here with a ClassCastException.
        this.context = (ThemedReactContext)context;
        this.activity = mActivity;
        init();//获取webView
    }

    /**
     * 初始化
     */
    private void init() {
        inflate(getContext(), R.layout.view_testactivity2, this);
        pb_webview = (ProgressBar)findViewById(R.id.pb_webview);
        mWebView = (BaseWebView)findViewById(R.id.webView);

        // The listener is registered with the activity captured in the constructor, so the
        // activity field must already be set before init runs.
        mWebView.setListener(activity, this);
        mWebView.setJIFaceListener(new BaseWebView.JIFaceListener(){

            @Override
            public void close() { sendEvent("goBack"); }
            @Override
            public void goBack() {
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    sendEvent("goBack");
            }
            @Override
            public void saveImage(final String saveImgUrl) {
                // Empty input, or missing storage permission as checked by ScreenShotUtils, ends
                // the call quietly without any toast.
                if(TextUtils.isEmpty(saveImgUrl))
                    return;
                if(!ScreenShotUtils.permissionsCheck(context))
                    return;
                // Only base64 data URLs with one of these four image prefixes are saved; plain
                // http image links fall through and nothing happens.
                if(saveImgUrl.startsWith("data:image/png;base64,") ||
                        saveImgUrl.startsWith("data:image/*;base64,") ||
                        saveImgUrl.startsWith("data:image/jpg;base64,") ||
                        saveImgUrl.startsWith("data:image/jpeg;base64,")) {
                    // Decoding and writing the file run on a new thread, and only the result toast
                    // goes back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The text after the first comma is the base64 payload; for
                            // "data:image/png;base64,AAAA" the decoded bytes come from "AAAA".
                            byte[] decodedString = Base64.decode(saveImgUrl.split(",")[1], Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            // decodeByteArray gives null for bytes that are not an image, and in
                            // that case no file is written and no toast appears.
                            if (bitmap != null) {
                                final String picInfo = ScreenShotUtils.saveImageToGallery(context, bitmap, true);
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "" + picInfo, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
            @Override
            public void login() { sendEvent("login"); }
            @Override
            public void callPhone(String phone) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)); // 跳转到拨号界面，同时传递电话号码
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            @Override
            public void goShare(String data) { //分享
                // Per-purpose events add a suffix to the keyed name. With key "k1" this emits
                // "ReactCusWebViewManagerk1_share" with the raw data string.
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key + "_share", data);
            }
            @Override
            public void goQuestion(String data) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key + "_question", data);
            }
            @Override
            public void otherAnswer(String data) { //其他问题
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key + "_otherAnswer", data);
            }
            @Override
            public void openLink(String link) {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
            @Override
            public void qaUploadImg(int uploadIndex) { //选择图片
                // The index is sent as a number, and the picked image comes back later through
                // imgUploadSuc.
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key + "_qaUploadImg", uploadIndex);
            }
            @Override
            public void goStudyGiftList(String data) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key + "_goStudyGiftList", data);
            }
        });

        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(false);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        mWebView.setWebViewClient(new InsideWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view,title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and "hideLoading" is emitted. Every update below 100 emits
                // "showLoading" again, so JS can receive many showLoading events during a single
                // load.
                pb_webview.setProgress(newProgress);
                if (newProgress == 100) {
                    if(pb_webview.getVisibility() == View.VISIBLE)
                        pb_webview.setVisibility(View.GONE);
                    sendEvent("hideLoading");
                } else {
                    if(pb_webview.getVisibility() == View.GONE)
                        pb_webview.setVisibility(View.VISIBLE);
                    sendEvent("showLoading");
                }
            }
        });
    }

    private int getStatusBarHeight() {
        // Looks up the system status bar height dimension by name and returns it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void requestLayout() {
        // Each layout request also posts measureAndLayout, so a full measure and layout pass
        // follows on the next message loop turn.
        super.requestLayout();
        // Run a measure + layout pass after every layout request.
        post(measureAndLayout);
    }

    /**
     * The URL and headers are kept even before the inner view exists, because refreshPage and
     * isSameOrigin read them later.
     */
    public void setData(String url, Map<String, String> headers){
        _url = url;
        _headers = headers;
        if (mWebView != null)
            mWebView.loadUrl(url, headers);
    }

    public void setWebKey(String webID){
        // The key is appended to every event name. Until it is set, string concatenation gives
        // names ending in "null".
        key = webID;
    }

    public void setStatusUI(Boolean statusUI){
        this.statusUI = statusUI;
        // The cast requires the inner web view's parent in the inflated layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // true lets the page sit under the status bar with no margin; false pushes it down by the
        // status bar height.
        if(statusUI)
            layoutParams.setMargins(0, 0, 0, 0);
        else
            layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        mWebView.setLayoutParams(layoutParams);
    }

    public void goBackPage(){
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            sendEvent("goBack");
    }
    public void refreshPage(){
        // Reloads the last URL given to setData with its headers instead of reloading whatever
        // page is currently shown.
        mWebView.loadUrl(_url, _headers);
    }

    public void reCountdown(){
        // Calls a global reCountdown function defined by the loaded page; the host calls this on
        // every resume.
        mWebView.loadUrl("javascript:reCountdown()");
    }
    public void reData(){
        mWebView.loadUrl("javascript:reData()");
    }

    private boolean isSameOrigin(String url) {
        // Empty input on either side counts as a different origin, so headers are not attached.
        if (TextUtils.isEmpty(_url) || TextUtils.isEmpty(url))
            return false;
        Uri base = Uri.parse(_url);
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    public void imgUploadSuc(final String imgUrl){
        // Posted to the activity's UI thread because the web view must be driven from it and
        // commands may arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is placed inside single quotes as the argument of the page's
                // imgUploadSuc function.
                mWebView.loadUrl("javascript:imgUploadSuc('"+imgUrl+"')");
            }
        });
    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("AnswerPActivity", "url: " + url);
            // This one fixed link is handed to the system as a VIEW intent instead of loading in
            // the page.
            if(url.indexOf("https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER?enc_scene=ENC_SCENE_PLACEHOLDER") > -1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER?enc_scene=ENC_SCENE_PLACEHOLDER");
                intent.setData(content_url);
                context.startActivity(intent);
                return true;
            }
            // Every "milerio:" link is consumed here, and true is returned even when the host does
            // not match and no event is sent.
            if(url.startsWith("milerio:")) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String query = uri.getQuery();
                    // The scheme is "milerio" here because of the prefix test above, so only the
                    // host check can reject the link.
                    if(scheme.equals("milerio") && "mb.app.example".equals(host)) {
                        StringBuilder url_str = new StringBuilder();
                        url_str.append(scheme + "://" + host + "/");
                        if(!TextUtils.isEmpty(query)) {
                            String[] params = query.split("&");
                            if(params.length > 0 ) {
                                for (int i = 0; i < params.length; i++) {
                                    if(params[i].indexOf("=") != -1) {
                                        String[] param = params[i].split("=");
                                        if (param.length == 2) {
                                            url_str.append(param[1]);
                                            if (i < params.length - 1)
                                                url_str.append("/");
                                        }
                                    }
                                }
                            }
                        }
                        // The event mimics a notification tap, with isActivity false and null type
                        // and action, so JS routes the rebuilt URL the same way.
                        WritableMap params = Arguments.createMap();
                        params.putString("url", url_str.toString());
                        params.putBoolean("isActivity", false);
                        params.putString("type", null);
                        params.putString("action", null);
                        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("Wake_Up_By_Notification_Click_Event", params);
                    }
                }
                return true;
            }
            // All other links load in this view and return true. The stored headers go only to the
            // same origin as the setData URL, so other sites never receive them.
            if (isSameOrigin(url))
                view.loadUrl(url, _headers);
            else
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, so the page is never shown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            // resumeTimers and pauseTimers act on the timers of all WebViews in the process, not
            // only this one.
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Loads a blank page and clears history before detaching and destroying. The field is
            // then nulled, so a second call, such as one from both drop and host destroy, does
            // nothing.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The inner view stays hidden from page start until it finishes, so a half-loaded page is
        // not shown.
        if(mWebView != null) mWebView.setVisibility(INVISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        if(mWebView != null) mWebView.setVisibility(VISIBLE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Only the event name reaches JS; the error code, description and URL are dropped.
        sendEvent("pageError");
    }

    @Override public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                              String contentDisposition, String userAgent) {
        // Downloads are not performed; the request details are only shown in a long toast.
        String msg = "onDownloadRequested(url = "
                + url
                + ", "
                + " suggestedFilename = "
                + suggestedFilename
                + ", "
                + " mimeType = "
                + mimeType
                + ", "
                + " contentLength = "
                + contentLength
                + ", "
                + " contentDisposition = "
                + contentDisposition
                + ", "
                + " userAgent = "
                + userAgent
                + ")";
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override public void onExternalPageRequest(String url) {
        String msg = "onExternalPageRequest(url = " + url + ")";
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void sendEvent(String data){
        // Emits the bare keyed name, "ReactCusWebViewManager" plus key, with a string payload such
        // as "goBack", "login", "showLoading" or "pageError".
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactCusWebViewManager" + key, data);
    }
}

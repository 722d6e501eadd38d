/*
 * Wraps WebView so that its own ReportingClient stays installed. setWebViewClient is overridden to
 * only store the caller's client, and ReportingClient tells the Listener first, then forwards to
 * that stored client. Pages call into the app through a JavaScript object named "android", and
 * each of its methods forwards to the JIFaceListener when one is set. Downloads reach the Listener
 * with a file name guessed from the URL, headers and mime type. onDestroy drops both listeners, so
 * later page events and JS calls do nothing.
 */
package com.milerio.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for the app's pages: JavaScript and storage on, page events reported to a Listener
 * while a WebViewClient set later still gets them, and the pages' calls into the app (the
 * "android" object) handed to a JIFaceListener.
 */
public class BaseWebView extends WebView {
    /**
     * Receives page events from ReportingClient and download requests, but only while set through
     * setListener.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        /**
         * Called only for main-frame failures; a failed image or script in the page is not
         * reported.
         */
        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /** What the pages ask of the app through window.android. */
    public interface JIFaceListener {
        void close();

        void goBack();

        void saveImage(String saveImgUrl);

        void login();

        void callPhone(String phone);

        void goShare(String data);

        void goQuestion(String data);

        void otherAnswer(String data);

        void openLink(String link);

        void qaUploadImg(int uploadIndex);

        void goStudyGiftList(String data);
    }

    private Activity mActivity;
    private Listener mListener;
    private JIFaceListener mJIFaceListener;
    /**
     * Holds the client given to setWebViewClient; it is null until then, and ReportingClient then
     * handles events alone.
     */
    private WebViewClient mCustomWebViewClient;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // Only methods annotated @JavascriptInterface on JsInterface are reachable from the page.
        addJavascriptInterface(new JsInterface(), "android");
        // This calls super because the override only stores its argument; storing ReportingClient
        // there would make it forward every event to itself without end.
        super.setWebViewClient(new ReportingClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mListener != null) {
                    // guessFileName takes the name from Content-Disposition when that header gives
                    // one, and otherwise from the URL path and the mime type.
                    mListener.onDownloadRequested(url, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimetype),
                            mimetype, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * Each call replaces the earlier activity and listener.
     */
    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setJIFaceListener(JIFaceListener listener) {
        mJIFaceListener = listener;
    }

    /** The client still gets every page event; the Listener hears them first. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is never passed to super, so the WebView keeps ReportingClient; a later call
        // replaces the stored client.
        mCustomWebViewClient = client;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        // ALWAYS_ALLOW lets an https page load http resources, and NEVER_ALLOW blocks them.
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is a process-wide singleton, so this affects every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        // Unlike setAcceptCookie, this setting applies to this WebView instance only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    /**
     * Only the two listeners are cleared; the WebView itself and the stored client are left as
     * they are.
     */
    public void onDestroy() {
        mListener = null;
        mJIFaceListener = null;
    }

    private class ReportingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The Listener always runs before the custom client for the same event.
            if (mListener != null) mListener.onPageStarted(url, favicon);
            if (mCustomWebViewClient != null) mCustomWebViewClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mListener != null) mListener.onPageFinished(url);
            if (mCustomWebViewClient != null) mCustomWebViewClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors go only to the Listener; the custom client is not called here.
            if (request.isForMainFrame() && mListener != null) {
                mListener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself, so with no custom client every
            // navigation stays in this view.
            return mCustomWebViewClient != null && mCustomWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With no custom client, an SSL error cancels the load; a custom client must call
            // proceed or cancel on the handler itself.
            if (mCustomWebViewClient != null) mCustomWebViewClient.onReceivedSslError(view, handler, error);
            else handler.cancel();
        }
    }

    /** window.android in the page. */
    private class JsInterface {
        /**
         * The WebView calls these on its own background thread, so listener code that touches
         * views must post to the UI thread.
         */
        @JavascriptInterface public void close() { if (mJIFaceListener != null) mJIFaceListener.close(); }
        @JavascriptInterface public void goBack() { if (mJIFaceListener != null) mJIFaceListener.goBack(); }
        @JavascriptInterface public void saveImage(String url) { if (mJIFaceListener != null) mJIFaceListener.saveImage(url); }
        @JavascriptInterface public void login() { if (mJIFaceListener != null) mJIFaceListener.login(); }
        @JavascriptInterface public void callPhone(String phone) { if (mJIFaceListener != null) mJIFaceListener.callPhone(phone); }
        /**
         * The page calls share and question, which reach goShare and goQuestion on the listener.
         */
        @JavascriptInterface public void share(String data) { if (mJIFaceListener != null) mJIFaceListener.goShare(data); }
        @JavascriptInterface public void question(String data) { if (mJIFaceListener != null) mJIFaceListener.goQuestion(data); }
        @JavascriptInterface public void otherAnswer(String data) { if (mJIFaceListener != null) mJIFaceListener.otherAnswer(data); }
        @JavascriptInterface public void openLink(String link) { if (mJIFaceListener != null) mJIFaceListener.openLink(link); }
        @JavascriptInterface public void qaUploadImg(int index) { if (mJIFaceListener != null) mJIFaceListener.qaUploadImg(index); }
        @JavascriptInterface public void goStudyGiftList(String data) { if (mJIFaceListener != null) mJIFaceListener.goStudyGiftList(data); }
    }
}

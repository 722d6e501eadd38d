// The WebView as the JS-side host's renderer sees it: Robolectric's WebView shadow that also counts
// the URL loads it is given, so that a page loaded again, the one shown too, is fetched again.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package jshost;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    int loads;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        loads++;
    }
}

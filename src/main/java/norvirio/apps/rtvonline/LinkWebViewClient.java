/*
 * Loads every tapped link inside the same WebView instead of passing it elsewhere.
 */
package norvirio.apps.rtvonline;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}

/*
 * Keeps navigation under the ad's control: the page loads here, but link clicks, the finished load
 * and main-frame failures go to the host, which may be attached before or after the load.
 */
package ad.core;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that loads an ad page and reports it to its WebViewHost. Links the page navigates to
 * are handed to the host instead of being loaded here.
 */
public class AdWebView extends WebView {
    /** Set once the page has finished loading. */
    public volatile boolean loaded = false;
    public WebViewHost host;

    public AdWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set before the host is told, so a host attached after loading can read the flag
                // instead of waiting for onLoaded.
                loaded = true;
                if (host != null) {
                    host.onLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main page counts; a broken image or script inside it is
                // ignored.
                if (request.isForMainFrame() && host != null) {
                    host.onLoadFailed(String.valueOf(error.getDescription()));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (host != null) {
                    host.onUrlClicked(request.getUrl().toString());
                }
                // Returning true stops the WebView from navigating, so the ad page stays on
                // screen.
                return true;
            }
        });
    }

    public void load(String url) {
        loadUrl(url);
    }

    public void setWebViewHost(WebViewHost host) {
        this.host = host;
    }
}

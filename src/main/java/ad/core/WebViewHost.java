package ad.core;

/**
 * What an AdWebView reports of its page.
 */
public interface WebViewHost {
    /** The page has finished loading. */
    void onLoaded();

    /** The main frame failed to load. */
    void onLoadFailed(String error);

    /** The page navigates to a link; the web view does not load it itself. */
    void onUrlClicked(String url);
}

/*
 * Lets a subclass implement only onLoaded(url): finished and failed loads are ignored, and every
 * navigated link is forwarded to it.
 */
package ad.core;

/**
 * A WebViewHost that hands every link the page navigates to on to onLoaded(url).
 */
public abstract class WebViewListener implements WebViewHost {

    public abstract void onLoaded(String url);

    @Override
    public void onLoaded() {
    }

    @Override
    public void onLoadFailed(String error) {
    }

    @Override
    public void onUrlClicked(String url) {
        onLoaded(url);
    }
}

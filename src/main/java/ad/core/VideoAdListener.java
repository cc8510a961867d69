/*
 * Every call for an ad goes to the one listener stored under its id. No callback carries an id, so
 * the only way to tell several ads apart is to register one listener per id.
 */
package ad.core;

/**
 * The app's callbacks for one ad, registered in CallbackRegistry under the ad's id.
 */
public interface VideoAdListener {
    /** The interstitial page is shown. */
    void onShow();

    /** A link in the interstitial page was opened. */
    void onClick();

    /** The interstitial page is closed. */
    void onClose();

    /** Either screen failed; 1007 for a failed load or playback. */
    void onError(int code, String message);

    /** The video screen has its ad and is about to set up. */
    void onAttached();

    /** The video ad was clicked through. */
    void onClicked();

    void onEndScreenShown();

    /** The video screen is closed. */
    void onDestroyed();
}

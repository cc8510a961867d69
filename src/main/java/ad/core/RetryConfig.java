/*
 * Immutable: both values are fixed when it is built, and either may be null.
 */
package ad.core;

/**
 * Where a RetryTask sends its payload, and the payload text.
 */
public final class RetryConfig {
    public final String url;
    public final String payload;

    public RetryConfig(String url, String payload) {
        this.url = url;
        this.payload = payload;
    }
}

/*
 * Sends config.payload to config.url through an AttemptRequest, counts each attempt, and reports
 * outcomes to the listener on the main thread. execute() gives up once 30 attempts have been made.
 * The request calls back onError or onComplete on this object.
 */
package ad.core;

public final class RetryTask extends BaseTask implements AttemptRequest.AttemptCallback {
    public RetryConfig config;
    public RetryListener listener;
    public int attempts;

    public RetryTask(RetryConfig config, RetryListener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void execute() {
        // attempts counts every execute() call over the task's life, so the 31st call fails
        // without sending any request.
        if (this.attempts >= 30) {
            fail(this.config.url, "Maximum number of reached");
            return;
        }
        String url = this.config.url;
        this.attempts++;
        Logger.getInstance();
        AttemptRequest request = new AttemptRequest();
        request.url = url;
        request.callback = this;
        request.payload = this.config.payload;
        request.start();
    }

    @Override
    public void onError(Throwable error) {
        // An error goes straight to onFailed, and no new attempt is started from here.
        fail(null, error.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public void fail(String url, String message) {
        // Posted so that the listener runs on the main thread. The listener is read when the
        // runnable runs, so one set to null in the meantime is not called.
        MainThread.post(new Runnable() {
            @Override
            public final void run() {
                RetryListener retryListener = RetryTask.this.listener;
                if (retryListener != null) {
                    retryListener.onFailed();
                }
            }
        });
    }

    /**
     * Delivers url and message to onResult on the main thread, with the same null check on the
     * listener.
     */
    public void postError(final String url, final String message) {
        MainThread.post(new Runnable() {
            @Override
            public final void run() {
                RetryListener retryListener = RetryTask.this.listener;
                if (retryListener != null) {
                    retryListener.onResult(url, message);
                }
            }
        });
    }
}

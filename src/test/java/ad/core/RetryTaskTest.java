/*
 * Drives RetryTask against a local HTTP server: a successful post stays silent, failures reach the
 * listener on the main thread, one task makes at most 30 attempts, and postError hands its
 * arguments over asynchronously. A last case runs a plain and a priority task on
 * PriorityThreadPool.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RetryTaskTest {
    private TestServer server;
    /** What the listener heard, each with whether it ran on the main thread. */
    private final List<String> heard = new ArrayList<>();
    private final RetryListener listener = new RetryListener() {
        @Override
        public void onFailed() {
            heard.add("failed " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onResult(String url, String message) {
            heard.add(url + " " + message + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls for up to 5000 ms in 50 ms steps, idling the main looper each step, since callbacks
     * posted to it run only when the test idles it.
     */
    private void awaitHeard(int count) throws InterruptedException {
        for (int waited = 0; waited < 5000 && heard.size() < count; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void payloadIsPostedToTheUrl() throws Exception {
        new RetryTask(new RetryConfig(server.url("/collect"), "{\"event\":1}"), listener).execute();
        assertEquals(Arrays.asList("POST /collect {\"event\":1}"), server.await(1));
        // The extra wait gives any callback time to arrive, so an empty list shows that a 200
        // answer produces none.
        awaitHeard(1);
        assertEquals(0, heard.size());
    }

    @Test
    public void errorAnswerOrClosedPortFailsOnTheMainThread() throws Exception {
        server.status = 500;
        new RetryTask(new RetryConfig(server.url("/collect"), "x"), listener).execute();
        awaitHeard(1);
        int closedPort;
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new RetryTask(new RetryConfig("http://127.0.0.1:" + closedPort + "/collect", "x"), listener).execute();
        awaitHeard(2);
        assertEquals(Arrays.asList("failed true", "failed true"), heard);
    }

    @Test
    public void thirtyAttemptsAtMostInATasksLife() throws Exception {
        RetryTask task = new RetryTask(new RetryConfig(server.url("/collect"), "x"), listener);
        // One task executed 31 times: the server gets 30 posts and the listener one failure, the
        // limit counting across calls on the same task.
        for (int i = 0; i < 31; i++) {
            task.execute();
        }
        awaitHeard(1);
        // Waits longer so a 31st request or a second failure would have time to show up.
        Thread.sleep(300);
        assertEquals(30, server.await(30).size());
        assertEquals(Arrays.asList("failed true"), heard);
    }

    @Test
    public void postErrorDeliversUrlAndMessage() throws Exception {
        new RetryTask(new RetryConfig(server.url("/collect"), "x"), listener).postError("http://u", "boom");
        // Nothing is heard before the main looper is idled, so postError posts its callback rather
        // than calling it directly.
        assertEquals(0, heard.size());
        awaitHeard(1);
        assertEquals(Arrays.asList("http://u boom true"), heard);
    }

    @Test
    public void priorityThreadPoolRunsPlainAndPriorityTasks() throws Exception {
        PriorityThreadPool pool = new PriorityThreadPool(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new ThreadPoolExecutor.AbortPolicy(), new DefaultPoolListener());
        CountDownLatch ran = new CountDownLatch(2);
        pool.execute(ran::countDown);
        // The cast turns the same method reference into a TaskDispatcher.PriorityTask, so the pool
        // gets one plain and one priority task and the latch reaches zero only if both ran.
        pool.execute((TaskDispatcher.PriorityTask) ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }
}

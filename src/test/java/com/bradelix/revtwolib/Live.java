package com.bradelix.revtwolib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import supportserver.SupportServer;

/**
 * Test helper: the library started against a live server stand-in, and waits on the main looper.
 */
public final class Live {

    public static SupportServer start() throws Exception {
        SupportServer server = SupportServer.start();
        Result<InitializeResponse> ready = new Result<>();
        BradeLix.initialize(RuntimeEnvironment.getApplication(), server.getUrl(), ready);
        ready.get();
        return server;
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Base of the tests that run against a live server stand-in, one per test. */
    @RunWith(RobolectricTestRunner.class)
    public abstract static class Base {
        protected SupportServer server;

        @Before
        public void startServer() throws Exception {
            server = start();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }

    /** A callback that keeps what it receives; get and failed wait for it. */
    public static class Result<T> extends Callback<T> {
        volatile boolean done, failed;
        volatile T data;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(Throwable t) {
            failed = true;
            done = true;
        }

        public T get() throws Exception {
            await(() -> done);
            assertFalse("call failed", failed);
            return data;
        }

        public boolean failed() throws Exception {
            await(() -> done);
            return failed;
        }
    }
}

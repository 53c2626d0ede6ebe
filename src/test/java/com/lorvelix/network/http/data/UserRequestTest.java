/*
 * Runs UserRequest and CustomRequest against the test server and records what their UI callbacks
 * receive. Recorder adds results and tip errors to the test's two lists and checks that each
 * result arrives on the main looper. awaitResult runs the main looper until exactly one result has
 * arrived. The cases cover a parsed success, a server error code that yields a tip and then a null
 * result, and a connection to a port where nothing listens.
 */
package com.lorvelix.network.http.data;

import android.os.Looper;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.SettingResult;
import com.lorvelix.network.http.exception.ApiException;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HTTP layer through the real wrappers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {

    private final List<Object> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    /**
     * Non-static inner class, so each instance writes into the lists of the current test instance.
     */
    private class Recorder<T> extends UICallBack<T> {
        @Override
        public void onUICallBack(T t) {
            // Fails if the callback runs on the request's own thread instead of being posted to
            // the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(t);
        }

        @Override
        protected void onTipError(String err) {
            errors.add(err);
        }
    }

    @Before
    public void server() {
        TestApp.server();
    }

    /**
     * Up to 200 rounds of 20 ms, about four seconds. Each round idles the main looper so that
     * callbacks posted to it run. Asserting exactly one result also catches a callback delivered
     * twice.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
    }

    @Test
    public void successReachesTheMainThreadParsed() throws Exception {
        new UserRequest().getSettingInfo(new Recorder<SettingResult>());
        awaitResult();
        assertTrue(errors.isEmpty());
        assertNotNull(((SettingResult) results.get(0)).setting);
    }

    @Test
    public void serverErrorCodeReachesOnTipErrorThenNull() throws Exception {
        // The server answers this login with code 40402. The tip text must equal what
        // ApiException.getErrorMessage maps that code to.
        new UserRequest().login("13900000001", "secret1", "device", new Recorder<LoginResult>());
        awaitResult();
        // On the error path onUICallBack still runs once, with null, which is what lets
        // awaitResult return.
        assertNull(results.get(0));
        assertEquals(ApiException.getErrorMessage(40402, null), errors.get(0));
    }

    @Test
    public void droppedConnectionReachesTheFailurePath() throws Exception {
        int port;
        // Binding port 0 picks a free port. Closing it at once leaves a port with no listener, so
        // the request's connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // send is called directly so the host can name that dead port. CommonNetWorkListener
        // parses into SettingResult, with String errors, and hands both outcomes to the Recorder.
        CustomRequest request = new CustomRequest();
        request.send("GET", "http", "127.0.0.1:" + port, "/setting/info", null,
                new CommonNetWorkListener<SettingResult, String>(new Recorder<SettingResult>(), SettingResult.class, String.class));
        awaitResult();
        assertNull(results.get(0));
        // The failure is reported exactly once, as one tip and one null result.
        assertEquals(1, errors.size());
    }
}

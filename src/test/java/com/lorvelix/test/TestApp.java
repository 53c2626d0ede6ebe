package com.lorvelix.test;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.StandInServer;

import java.io.IOException;

/**
 * Test helper: one stand-in server per test JVM with the app's server setting pointed at it, and the app
 * driven from its launcher as a person would.
 */
public final class TestApp {
    private static StandInServer server;

    private TestApp() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = new StandInServer();
            try {
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lorvelix.server", server.getUrl());
        }
        return server;
    }

    /** Launches the app and logs in through the WeChat button; a new account each time. */
    public static AppDriver loginWithWechat() {
        server();
        // the app's statics outlive a test: log the previous test's account out of the app and of WeChat
        SessionManager.logout();
        ThirdPartyAuthManager.getInstance().clearToken();
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.tap("btn_wechat", -1);
        driver.waitFor(1000);
        return driver;
    }
}

package com.lorvelix.test;

import android.content.Intent;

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
        return loginWithWechat(null);
    }

    /** The same, with the app booted by the given intent (a tapped link) instead of its icon when not null. */
    public static AppDriver loginWithWechat(Intent launch) {
        server();
        // the app's statics outlive a test: log the previous test's account out of the app and of WeChat
        SessionManager.logout();
        ThirdPartyAuthManager.getInstance().clearToken();
        AppDriver driver = new AppDriver(System.out);
        if (launch == null) {
            driver.launch();
        } else {
            driver.launch(launch);
        }
        driver.tap("btn_wechat", -1);
        driver.waitFor(1000);
        // the new account's WeChat avatar is imported before its first entry asks for the degree
        for (int i = 0; i < 40 && driver.view("view_a") == null; i++) {
            driver.waitFor(100);
        }
        return driver;
    }
}

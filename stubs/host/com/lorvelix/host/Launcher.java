/*
 * Host stand-in: the start command's entry. Starts the stand-in server on a free loopback port (unless the
 * system property lorvelix.server already names a running one), points the app's server setting at it, then
 * runs the app under Robolectric (HostSession) on standard input.
 */
package com.lorvelix.host;

import com.lorvelix.server.StandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--uri") || args[i].equals("--picture") || args[i].equals("--phone")) {
                System.setProperty("lorvelix." + args[i].substring(2), args[i + 1]);
            }
        }
        StandInServer server = null;
        if (System.getProperty("lorvelix.server") == null) {
            server = new StandInServer();
            server.start(0);
            System.setProperty("lorvelix.server", "http://127.0.0.1:" + server.getPort());
        }
        System.out.println("stand-in server: " + System.getProperty("lorvelix.server"));
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

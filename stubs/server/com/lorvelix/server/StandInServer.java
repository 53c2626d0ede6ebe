// Stand-in for the game's server: an in-memory HTTP API answering the app's calls (not the real server).
package com.lorvelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Starts the HTTP API on a loopback port and, with it, any extra services (IM socket, game socket) added
 * before start. Requests go to the first handler whose route matches; all share one ServerState.
 */
public class StandInServer {
    /** A service started and stopped with the server, e.g. a socket server. */
    public interface Service {
        void start(StandInServer server) throws IOException;

        void stop();
    }

    private final ServerState state = new ServerState();
    private final Dispatcher dispatcher = new Dispatcher(state);
    private final List<Service> services = new ArrayList<>();
    private HttpServer http;

    public StandInServer() {
        new AccountHandler().register(dispatcher);
        new UserHandler().register(dispatcher);
        new FriendHandler().register(dispatcher);
        new GroupHandler().register(dispatcher);
        new RoomHandler().register(dispatcher);
        new GameDataHandler().register(dispatcher);
        new TradeHandler().register(dispatcher);
        new FileHandler().register(dispatcher);
        new MapHandler().register(dispatcher);
        addService(GameWsServer.service());
        addService(ImServer.service());
    }

    public void addService(Service service) {
        services.add(service);
    }

    public ServerState getState() {
        return state;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatcher.dispatch(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        state.serverUrl = getUrl();
        for (Service service : services) {
            service.start(this);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address the app's setting lorvelix.server takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        for (Service service : services) {
            service.stop();
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }
}

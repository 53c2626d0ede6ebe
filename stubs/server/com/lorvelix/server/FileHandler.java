// Stand-in for the game's server: image uploads and downloads, file downloads and the app's web pages.
package com.lorvelix.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Uploaded files are kept under type/key and served back at img/{type}/{key}. Game packages download as a
 * placeholder zip; web pages are a bare page naming the path (a replay's page also shows its round); honor icons
 * are a placeholder disc, gold, or grey for the not-yet-earned icon.
 */
public class FileHandler {
    /** A placeholder game package: a script that only logs, and the name it was asked by. */
    private static byte[] gameZip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("main.js"));
        zip.write(("cc.game.onStart = function () { cc.log(\"placeholder " + name + "\"); };\ncc.game.run();\n").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("version"));
        zip.write(name.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    void register(Dispatcher d) {
        d.add("POST", "api/upload", this::upload);
        d.add("GET", "img/{type}/{key}", this::image);
        d.add("GET", "download/{name}", this::download);
        d.add("GET", "web/**", this::page);
        d.add("GET", "file/honor/{name}", this::honorIcon);
    }

    private Object upload(Exchange ex) {
        if (ex.param("key") == null || ex.rawBody.length == 0) {
            return Exchange.error(40001, "empty upload");
        }
        ex.state.files.put(ex.param("type") + "/" + ex.param("key"), ex.rawBody);
        return Exchange.ok("key", ex.param("key"));
    }

    private Object image(Exchange ex) throws Exception {
        byte[] bytes = ex.state.files.get(ex.param("type") + "/" + ex.param("key"));
        if (bytes == null) {
            ex.send(404, "text/plain", new byte[0]);
        } else {
            ex.send(200, "image/jpeg", bytes);
        }
        return null;
    }

    private Object download(Exchange ex) throws Exception {
        if (ex.param("name").endsWith(".zip")) {
            ex.send(200, "application/zip", gameZip(ex.param("name")));
        } else {
            ex.send(404, "text/plain", new byte[0]);
        }
        return null;
    }

    private Object page(Exchange ex) throws Exception {
        Object round = ex.path.equals("web/werewolf/playback") ? ex.state.rounds.get(ex.longParam("game_sn", 0)) : null;
        String html = "<html><body><h1>" + ex.path + "</h1>" + (round == null ? "" : "<pre>" + round + "</pre>") + "</body></html>";
        ex.send(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        return null;
    }

    private Object honorIcon(Exchange ex) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(ex.param("name").contains("_gray") ? new Color(0x9e9e9e) : new Color(0xe0a030));
        g.fillOval(4, 4, 88, 88);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.send(200, "image/png", png.toByteArray());
        return null;
    }
}

/*
 * Host stand-in: the phone's side of the start command. Boots the app from its manifest under Robolectric
 * (Application class, then the launcher activity) and reads commands from standard input, printing the screen
 * after each: tap <id> [n], type <id> <text>, back, wait <ms>, show, shot <file.png>, notification (opens the
 * newest one), game <action> <json>, js <method> <args>, quit. Options: --uri <link> boots with a VIEW intent for
 * the link, as a tap on it does; --picture <file> puts a picture in the phone's gallery; --phone <folder> keeps the
 * app's data and external storage there between starts, as the same phone does.
 */
package com.lorvelix.host;

import android.content.Intent;
import android.net.Uri;

import com.lorvelix.funtrading.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostSession {

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        String phone = System.getProperty("lorvelix.phone");
        if (phone != null) {
            // the app's data folder (preferences, databases, files) is the phone folder, before the app starts,
            // and its external storage (the app's external files: games and sounds; the gallery) a folder in it
            Path folder = Files.createDirectories(Paths.get(phone).toAbsolutePath());
            Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath()
                    .resolve(R.class.getPackage().getName() + "-dataDir"), folder);
            ShadowEnvironment.setExternalStoragePublicDirectory(Files.createDirectories(folder.resolve("external-files")));
        }
        AppDriver driver = new AppDriver(out);
        String picture = System.getProperty("lorvelix.picture");
        if (picture != null) {
            Files.copy(Paths.get(picture), new File(MediaStandIn.picturesDir(), new File(picture).getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        String uri = System.getProperty("lorvelix.uri");
        if (uri != null) {
            driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setPackage(driver.app().getPackageName()));
        } else {
            driver.launch();
        }
        driver.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String command = parts[0];
            try {
                if (command.equals("quit")) {
                    break;
                } else if (command.equals("tap")) {
                    driver.tap(parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : -1);
                } else if (command.equals("type")) {
                    driver.type(parts[1], parts.length > 2 ? parts[2] : "");
                } else if (command.equals("back")) {
                    driver.back();
                } else if (command.equals("wait")) {
                    driver.waitFor(Long.parseLong(parts[1]));
                } else if (command.equals("shot")) {
                    driver.shot(parts[1]);
                    continue;
                } else if (command.equals("notification")) {
                    driver.openNotification();
                } else if (command.equals("game")) {
                    Bridges.game(driver, parts[1], parts.length > 2 ? parts[2] : "{}");
                } else if (command.equals("js")) {
                    Bridges.js(driver, parts[1], parts.length > 2 ? parts[2] : "");
                } else if (!command.equals("show")) {
                    out.println("(unknown command " + command + ")");
                    continue;
                }
            } catch (Exception e) {
                out.println("(" + command + " failed: " + e + ")");
                e.printStackTrace(out);
            }
            driver.show();
        }
    }
}

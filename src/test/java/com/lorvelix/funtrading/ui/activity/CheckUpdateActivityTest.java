/*
 * Starts the update screen signed out and polls until it leaves, then checks the game's files on
 * disk through GameManager and that the launch screen is on top. A second test uses GameManager
 * alone to check that clearing one game's other versions spares another game's folder.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.game.GameManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** A game the server lists that is not installed is downloaded and unzipped, then the launch screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {

    @Test
    public void missingGameIsDownloadedAndUnzipped() {
        // The server is made ready before the update screen starts, and the session is cleared.
        TestApp.server();
        SessionManager.logout();
        AppDriver driver = new AppDriver(System.out);
        driver.launch(new Intent(driver.app(), CheckUpdateActivity.class));
        // Polls up to 20 times at 250 ms, about 5 s in all, stopping as soon as the update screen
        // is no longer on top.
        for (int i = 0; i < 20 && driver.top() instanceof CheckUpdateActivity; i++) {
            driver.waitFor(250);
        }

        GameManager games = new GameManager();
        assertTrue(games.isInstalled("1", "1"));
        assertTrue(new File(games.getGameDirPath("1", "1"), "main.js").exists());
        assertTrue(driver.top() instanceof WelcomeActivity);
    }

    @Test
    public void updatingAGameKeepsAnotherGamesFolder() {
        GameManager games = new GameManager();
        // A folder for game 12 is created; deleting the other versions of game 2 must leave it in
        // place.
        File other = new File(games.getGameDirPath("12", "1"));
        other.mkdirs();
        games.deleteOtherVersions("2", "1");
        assertTrue(other.exists());
    }
}

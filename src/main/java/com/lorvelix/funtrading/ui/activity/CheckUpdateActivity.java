/*
 * Fetches the server's game list and downloads, one at a time, every game whose id and version are
 * not installed, then opens WelcomeActivity. downloadQueue fixes the download order, and its head
 * stays in place until that game's unzip finishes. downloadingGames tracks the same games by id,
 * and an entry is dropped when its download succeeds. The welcome screen opens when that map
 * empties, or at once when the list is null or nothing needs downloading. GameDownloadListener
 * chains the work: startNextDownload reads the queue head, and onUnzipped removes it and calls
 * startNextDownload again.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelix.callback.ProgressListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.game.GameManager;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.SimpleGameList;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.AppNavigator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CheckUpdateActivity extends QDActivity {
    private TextView stateText;
    private TextView progressText;
    private ProgressBar progressBar;

    private GameManager gameUpdater;

    /**
     * Pending games in download order. The head is the game in progress and is removed only in
     * onUnzipped.
     */
    private LinkedList<GameListInfo> downloadQueue = new LinkedList<>();
    /**
     * Games whose download has not yet succeeded, keyed by game_id. A repeated game_id overwrites
     * its entry, so the map can hold fewer entries than the queue.
     */
    private Map<String, GameListInfo> downloadingGames = Collections.synchronizedMap(new HashMap<String, GameListInfo>());
    private View updateView;

    private GameDownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_check_game_update);

        progressText = (TextView) findViewById(R.id.tv_progress);
        stateText = (TextView) findViewById(R.id.tv_state);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        updateView = findViewById(R.id.view_update);

        stateText.setText("正在检查更新");
        // Progress widgets stay hidden unless at least one game turns out to need a download.
        updateView.setVisibility(View.INVISIBLE);

        gameUpdater = new GameManager();

        GameRoomApi gameRoomApi = new GameRoomApi();

        gameRoomApi.getSimpleGameList(new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                SimpleGameList gameList = (SimpleGameList) object;
                onGameListLoaded(gameList);
            }

            public void onGameListLoaded(SimpleGameList gameList) {
                if (gameList == null || gameList.game_list == null) {
                    openWelcomeScreen();
                    return;
                }

                for (GameListInfo info: gameList.game_list) {
                    // A game is queued only when the given id is not installed at exactly this
                    // version.
                    if (!gameUpdater.isInstalled(info.game_id, info.version)) {
                        downloadQueue.add(info);
                        downloadingGames.put(info.game_id, info);
                    }
                }

                if (downloadQueue.size() > 0) {
                    updateView.setVisibility(View.VISIBLE);

                    Log.i("Game", "size:" + downloadQueue.size());

                    downloadListener = new GameDownloadListener();

                    // Starts only the first download; later ones follow from onUnzipped.
                    downloadListener.startNextDownload();
                } else {
                    openWelcomeScreen();
                }
            }
        });
    }

    /**
     * Waits 500 ms on mHandler, forwards the extras of the intent that started this screen to
     * WelcomeActivity, then finishes this one.
     */
    private void openWelcomeScreen() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CheckUpdateActivity.this, WelcomeActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();

                AppNavigator.applyExitTransition(CheckUpdateActivity.this);
            }
        }, 500);
    }

    /**
     * Posts to the UI thread so download callbacks can call it from any thread; setProgressValue
     * does the same.
     */
    private void setStateText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateText.setText(text);
            }
        });
    }

    private void setProgressValue(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(percent + "%");
                progressBar.setProgress(percent);
            }
        });
    }

    /**
     * One instance per game, so a success removes the matching id from downloadingGames.
     */
    private class GameDownloadCallback implements NetCallback {
        private GameListInfo gameInfo;

        public GameDownloadCallback(GameListInfo gameInfo) {
            this.gameInfo = gameInfo;
        }

        @Override
        public void onSuccess(Object o) {
            onDownloadSuccess((String) o);
        }

        @Override
        public void onFailed(Object o) {
            onDownloadFailed((String) o);
        }

        public void onDownloadSuccess(String response) {
            downloadingGames.remove(gameInfo.game_id);

            // Opens the welcome screen once the last tracked download succeeds; the queue is not
            // checked here.
            if (downloadingGames.size() == 0) {
                openWelcomeScreen();
            }
        }

        public void onDownloadFailed(String errorMessage) {
            // Only the message changes. The game stays in both the queue and the map.
            setStateText("下载失败，请重试");
        }
    }

    /**
     * The same instance serves as the progress listener and the unzip listener for every download.
     */
    private class GameDownloadListener implements ProgressListener, GameManager.OnUnzipListener {

        @Override
        public void onProgress(long total, int progress) {
            // Multiplying by 100 before dividing keeps integer precision, and the 100L literal keeps
            // the product in long. For example, 512 of 2048 gives 51200 / 2048 = 25%.
            setProgressValue((int) (progress * 100L / total));
        }

        public void startNextDownload() {
            if (downloadQueue.size() > 0) {
                // The head is only read here. onUnzipped removes it and calls this method
                // again, which chains the downloads in sequence.
                GameListInfo info = downloadQueue.getFirst();

                setStateText(info.name + "_" + info.version + "正在下载中...");
                setProgressValue(0);

                gameUpdater.downloadGameInfo(info, new GameDownloadCallback(info), this, this);
            } else if (downloadingGames.size() > 0) {
                setStateText("解压中...");
            }
        }

        @Override
        public void onUnzipped() {
            // The game that finished unzipping is taken to be the queue head.
            GameListInfo info = downloadQueue.removeFirst();
            setProgressValue(100);
            setStateText(info.name + "_" + info.version + "下载完成");

            startNextDownload();
        }
    }
}

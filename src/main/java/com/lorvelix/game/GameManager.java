/*
 * Manages game packages stored under FileUtils.getRootPath(): each game version lives in its own
 * folder, and the file e.e inside it marks a finished install. downloadGameFile checks that the
 * target paths stay inside the root and removes sibling version folders. It then downloads into a
 * temp file named from the game id, unzips it into the version folder, writes the marker and
 * stores the folder's last-modified time in HyConfigPrefs under a key built from the folder name.
 * Every path method derives its result from getGameFolderName.
 */
package com.lorvelix.game;

import android.text.TextUtils;

import com.lorvelix.download.manager.DownloadManager;
import com.lorvelix.callback.ProgressListener;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.IoUtils;
import com.lorvelix.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameManager {
    /**
     * Wrapped by Collections.synchronizedList, so each single call is synchronized across threads,
     * though iterating over it still needs the list's lock.
     */
    public static List<String> syncGameIds = Collections.synchronizedList(new ArrayList<String>(1));

    /**
     * Game ids 1 to 10 all share one folder prefix; the instance initializer below fills the list.
     */
    private ArrayList<String> werewolfIds = new ArrayList<>();

    {
        werewolfIds.add("1");
        werewolfIds.add("2");
        werewolfIds.add("3");
        werewolfIds.add("4");
        werewolfIds.add("5");
        werewolfIds.add("6");
        werewolfIds.add("7");
        werewolfIds.add("8");
        werewolfIds.add("9");
        werewolfIds.add("10");
    }

    public boolean isInstalled(String gameId, String version) {
        String path = getGameFilePath(gameId, version);
        Logger.info("GameManager--->", getGameDirPath(gameId, version));
        // Installed means the e.e marker exists, so a folder left by an unfinished unzip without
        // the marker counts as not installed.
        return new File(path).exists();
    }

    public String getGameDirPath(String gameId, String version) {
        // The root string is joined to the folder name directly, with no separator added here.
        return FileUtils.getRootPath() + getGameFolderName(gameId, version);
    }

    private String getGameFilePath(String gameId, String version) {
        return getGameDirPath(gameId, version) + "/e.e";
    }

    public String getGameFolderName(String gameId, String version) {
        // Example: ("3", "1.2") gives werewolf_1.2, while ("12", "1.2") gives 12_1.2.
        if (werewolfIds.contains(gameId)) {
            return "werewolf" + "_" + version;
        } else {
            return gameId + "_" + version;
        }
    }

    /**
     * Deletes every root entry whose name starts with gameId + "_" except the folder for this
     * version.
     */
    public void deleteOtherVersions(String gameId, String version) {
        File file = new File(FileUtils.getRootPath());
        String[] listFiles = file.list();
        // Matching is by the prefix gameId plus underscore, so for gameId 12 the entry 12_1 is
        // deleted, but 123_1 and the temp file 12temp are kept.
        for (String s : listFiles) {
            if (s.startsWith(gameId + "_")) {
                String gameFolderName = getGameFolderName(gameId, version);
                if (!s.equals(gameFolderName)) {
                    FileUtils.delete(new File(FileUtils.getRootPath() + s));
                }
            }
        }
    }

    public void ensureMarkerFile(String gameId, String version) {
        File markerFile = new File(getGameFilePath(gameId, version));
        if (!markerFile.exists()) {
            try {
                // An IOException, for example when the version folder does not exist yet, is
                // printed and swallowed, and the game then reads as not installed.
                markerFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadGameInfo(GameListInfo info, NetCallback<String, String> callback, ProgressListener downloadListener, OnUnzipListener unzipListener) {
        downloadGameFile(info.res, info.game_id, info.version, callback, downloadListener, unzipListener);
    }

    public void downloadGame(String url, final String gameId, final String version, final NetCallback<String, String> callback) {
        downloadGameFile(url, gameId, version, callback, null, null);
    }

    public void downloadGameFile(String url, final String gameId, final String version,
                                 final NetCallback<String, String> callback, final ProgressListener progressListener, final OnUnzipListener unzipListener) {
        // The temp file name has no separator before temp, e.g. game 7 downloads to <root>7temp.
        final String downloadPath = FileUtils.getRootPath() + gameId + "temp";
        Logger.info("GameManager--->", "开始下载" + gameId + ">>>" + version + "\nurl>>>" + url);
        // Both the temp file and the version folder must resolve inside the root, so an id such as
        // ../x is rejected before anything is deleted or downloaded.
        if (!isInsideRoot(downloadPath) || !isInsideRoot(getGameDirPath(gameId, version))) {
            callback.onFailed("invalid game path");
            return;
        }
        final File tempFile = new File(downloadPath);
        // Only marks the temp file for deletion when the JVM exits; it is not removed now.
        tempFile.deleteOnExit();
        // Older versions are removed before the url is checked, so an empty url still deletes
        // them.
        deleteOtherVersions(gameId, version);
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.getInstance().download(downloadPath, url, new RequestCallback() {
                boolean done;

                @Override
                public void onRequestDone(CostBaseResult result) {
                    // Completion callbacks after the first are ignored, so the archive is unzipped
                    // and success is reported only once.
                    if (done)
                        return;

                    done = true;

                    Logger.info("GameManager--->", "下载完成" + gameId + ">>>" + version);

                    if (unzipListener != null) {
                        // Fires before the archive is unpacked, not after it.
                        unzipListener.onUnzipped();
                    }

                    if (tempFile.exists()) {
                        IoUtils.unzipFile(downloadPath, getGameDirPath(gameId, version), true);
                        Logger.info("GameManager--->", "解压完成" + gameId + ">>>" + version);
                        //写入last modified
                        ensureMarkerFile(gameId, version);
                        // The folder time is read after the marker is written, and the key comes
                        // from the folder name, so ids 1 to 10 share one stored value per version.
                        File file = new File(getGameDirPath(gameId, version));
                        long lastModified = file.lastModified();
                        HyConfigPrefs.getInstance().putLong(HyConfigPrefs.buildKey(getGameFolderName(gameId, version)), lastModified);
                        tempFile.deleteOnExit();
                        // Success reports the folder name, not a full path.
                        callback.onSuccess(getGameFolderName(gameId, version));
                    } else {
                        callback.onFailed("文件不存在");
                    }
                }

                @Override
                public void onRequestError(CostBaseResult result) {
                    // Errors do not set done, so a later completion call is still handled.
                    callback.onFailed("下载失败");
                }
            }, new ProgressListener() {
                @Override
                public void onProgress(long total, int progress) {
                    try {
                        if (progressListener != null)
                            progressListener.onProgress(total, progress);

                        // Example: progress 512 of total 2048 logs 25%; any exception from the
                        // listener or this log line, such as one from a zero total, is caught and
                        // printed.
                        Logger.info("GameManager--->", "已下载" + ">>>" + progress + "/" + total + ">>>" + (progress * 100) / total + "%");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            callback.onFailed("url is empty");
        }
    }

    private static boolean isInsideRoot(String path) {
        try {
            String root = new File(FileUtils.getRootPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The root-plus-separator prefix rejects the root itself and siblings such as
            // <root>-other; an IOException while resolving counts as outside.
            return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public interface OnUnzipListener {
        void onUnzipped();
    }
}

/*
 * Singleton that keeps the latest VersionInfo. It is restored from ConfigCache when the instance
 * is built and replaced by each successful checkVersion. hasUpdate compares appVer with the
 * installed version, and isForceUpdate reads the force flag. When checkVersion is given a callback
 * it only hands the result to the caller. Without one it posts to forceUpdateDispatcher or
 * updateDispatcher if a newer version exists. The dialog methods build the update dialog from
 * whatever info is cached, and show nothing when there is none.
 */
package com.lorvelix.funtrading.ui.model;

import android.app.Dialog;
import android.content.Context;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.network.http.data.result.VersionResult;
import com.lorvelix.protocol.model.QdError;
import com.lorvelix.app.AppContainer;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.PhoneUtils;

public class VersionManager {

    private static VersionManager instance;
    private VersionInfo versionInfo;

    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }


    private VersionManager() {
        versionInfo = ConfigCache.getInstance().getObject(VersionInfo.class);
    }

    public boolean hasUpdate() {
        // A positive comparison result counts as an update. With no info yet this is false.
        return versionInfo != null && PhoneUtils.compareWithCurrentVersion(versionInfo.appVer) > 0;
    }

    public boolean isForceUpdate() {
        // Only a flag value of exactly 1 forces an update.
        if (versionInfo != null && versionInfo.isForceUpdate == 1) return true;
        return false;
    }

    public String getDownloadUrl() {
        return versionInfo == null ? null : versionInfo.downloadUrl;
    }

    public void checkVersion(final NetCallback<VersionInfo, String> callback) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                new UserRequest().requestVersion(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        handleResult((VersionResult) o);
                    }

                    public void handleResult(VersionResult result) {
                        if (result != null && result.isSuccess()) {
                            versionInfo = result.versionInfo;
                            ConfigCache.getInstance().putObject(result.versionInfo);
                            // A caller's callback takes precedence. When one is given, no
                            // dispatcher post happens even if an update exists.
                            if (callback != null) {
                                callback.onSuccess(versionInfo);
                            } else if (hasUpdate()) {
                                if (isForceUpdate()) {
                                    QdError error = new QdError();
                                    // A forced update is announced with a new QdError that has
                                    // nothing set on it, while an optional update posts the
                                    // VersionInfo itself.
                                    AppContainer.getInstance().forceUpdateDispatcher.post(error);
                                } else {
                                    AppContainer.getInstance().updateDispatcher.post(versionInfo);
                                }
                            }
                        } else if (callback != null) {
                            // Failures are reported only to a callback, with an empty message.
                            // Without a callback nothing happens and the cached info stays.
                            callback.onFailed("");
                        }
                    }
                });
            }
        }.execute();
    }

    public void showUpdateDialog(Context context) {
        if (versionInfo != null) {
            // The third argument is false here and true in showForceUpdateDialog; it is the only
            // difference between the two dialogs.
            Dialog dialog = DialogUtils.generateUpdateDialog(context, versionInfo, false);
            dialog.show();
        }
    }

    public void showForceUpdateDialog(Context context) {
        if (versionInfo != null) {
            Dialog dialog = DialogUtils.generateUpdateDialog(context, versionInfo, true);
            dialog.show();
        }
    }
}

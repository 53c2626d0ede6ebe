/*
 * Singleton that holds the server's module switches. The constructor restores the last
 * ModuleResult from ConfigCache. refreshModules fetches a new one in a BackgroundTask and, on
 * success, replaces the copy in memory and the cached copy. The isOpen checks test the whole chain
 * for null, so missing data reads as closed. The URL getters read the chain without checks and
 * assume the matching isOpen check has passed; a null anywhere in the chain throws
 * NullPointerException.
 */
package com.lorvelix.funtrading.ui.model;

import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.ModuleResult;
import com.lorvelix.task.BackgroundTask;

public class ModuleManager {

    /**
     * volatile lets the unsynchronized first null check see a fully built instance.
     */
    private static volatile ModuleManager instance;
    private ModuleResult moduleResult;

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }


    private ModuleManager() {
        moduleResult = ConfigCache.getInstance().getObject(ModuleResult.class);
    }

    public void refreshModules() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                new UserRequest().getModules(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        handleResult((ModuleResult) o);
                    }

                    public void handleResult(ModuleResult result) {
                        if (result != null && result.isSuccess()) {
                            moduleResult = result;
                            // Cached so the next start sees these switches before any refresh
                            // completes.
                            ConfigCache.getInstance().putObject(moduleResult);
                        }
                    }
                });
            }
        }.execute();
    }

    public void loadModules() {
    }

    public boolean isBorrowBeanOpen() {
        if (moduleResult != null && moduleResult.moduleList != null &&
                moduleResult.moduleList.borrowBeanModule != null &&
                moduleResult.moduleList.borrowBeanModule.isOpen != 0) {
            return true;
        }
        return false;
    }

    public boolean isAccountFlowOpen() {
        if (moduleResult != null && moduleResult.moduleList != null &&
                moduleResult.moduleList.accountFlowModule != null &&
                moduleResult.moduleList.accountFlowModule.isOpen != 0) {
            return true;
        }
        return false;
    }

    public String getBorrowBeanUrl() {
        return moduleResult.moduleList.borrowBeanModule.url;
    }

    public String getAccountFlowUrl() {
        return moduleResult.moduleList.accountFlowModule.url;
    }
}

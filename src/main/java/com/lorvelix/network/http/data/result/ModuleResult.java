/*
 * Nests two H5 module entries, each an open flag and a page URL, under module_list.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.components.common.network.data.BaseResult;
import java.io.Serializable;

/**
 * Switches and pages of the H5 modules.
 */
public class ModuleResult extends BaseResult {
    @SerializedName("module_list")
    public ModuleList moduleList;

    /**
     * Maps the borrow_bean and account_flow keys to their own Module entries.
     */
    public static class ModuleList implements Serializable {
        @SerializedName("borrow_bean")
        public Module borrowBeanModule;
        @SerializedName("account_flow")
        public Module accountFlowModule;
    }

    public static class Module implements Serializable {
        /**
         * isOpen arrives as an int flag rather than a boolean.
         */
        @SerializedName("is_open")
        public int isOpen;
        public String url;
    }
}

/*
 * Task list read from JSON key task_list; Serializable, so every Task it holds must be too.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListResult extends BaseResult implements Serializable {
    @SerializedName("task_list")
    public ArrayList<Task> tasks;
}

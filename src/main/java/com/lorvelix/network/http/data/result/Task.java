/*
 * One task entry from a task list, with its kind, goal and progress, reward and completion state;
 * Serializable so lists of it can be serialized.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class Task implements Serializable {
    /**
     * Values of result, matching its comment: 0 unfinished, 1 reward can be claimed, 2 reward
     * already claimed.
     */
    public static final int RESULT_UNFINISH = 0;

    public static final int RESULT_FINISH = 1;

    public static final int RESULT_HAS_AWARD = 2;

    /**
     * Values of type.
     */
    public static final int TYPE_NORMAL_TASK = 0;

    public static final int TYPE_PROGRESS_TASK = 1;

    public static final int TYPE_PAGE_TASK = 2;


    public long task_id;

    public int type;

    public String name;

    public int award_type;

    public long task_sn;

    public int award_num;

    public int target;

    public int progress;//完成进度

    public int result;//0：未完成，１：可以领酬劳，２：已经领过酬劳

    public String task_date;

    public String jid;

    public int is_share; //1分享过

    public int is_pay; //1充值过
}

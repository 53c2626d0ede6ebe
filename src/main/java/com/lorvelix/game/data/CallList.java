/*
 * Action holding a success flag and a list of CallInfo entries.
 */
package com.lorvelix.game.data;

import java.util.List;

/**
 * 呼叫列表
 */
public class CallList extends Action {
    public int is_success;
    public List<CallInfo> call_list;
}

/*
 * Group system message body holding an inviter and a list of members.
 */
package com.lorvelix.entity;

import java.util.List;

public class GroupSysMsgContent {
    public BaseUser inviter;
    public List<BaseUser> members;
}

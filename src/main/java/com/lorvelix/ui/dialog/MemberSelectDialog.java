/*
 * Multi-select user dialog that is filled either from group members or by loading friends. It
 * reports OK through its own listener with position -1.
 */
package com.lorvelix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.network.http.data.result.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several group members (setMembers), or friends not yet in the group (setExcludedIds). OK
 * reports the ticked users with pos -1.
 */
public class MemberSelectDialog extends UserSelectDialog {
    private UserSelectDialog.OnSelectListener memberListener;

    public MemberSelectDialog(Context context) {
        super(context);
        // Set in the constructor, so the choice mode is already multiple when show runs.
        multiSelect = true;
    }

    public void setHeader(String header) {
        titleView.setText(header);
    }

    public void setMembers(List<GroupMember> members) {
        List<UGCSender> list = new ArrayList<>();
        for (GroupMember member : members) {
            list.add(toSender(member));
        }
        // Filling users here means UserSelectDialog.show finds the list non-empty and skips
        // loading friends.
        setUsers(list);
    }

    public void setExcludedIds(List<String> ids) {
        excludedIds = ids;
    }

    public void setOnSelectListener(UserSelectDialog.OnSelectListener listener) {
        memberListener = listener;
    }

    @Override
    protected void onChoose(int type, List<UGCSender> selected) {
        if (type == DialogInterface.BUTTON_POSITIVE) {
            // OK leaves the dialog open, and the listener must be set by then or this throws.
            // Cancel only dismisses the dialog and does not call the listener.
            memberListener.onSelected(-1, selected);
        } else {
            dismiss();
        }
    }
}

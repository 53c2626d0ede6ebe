/*
 * Dialog that lists user names in a ListView and returns the ticked users. setUsers fills the
 * users list and the adapter side by side, and show applies single or multiple choice from
 * multiSelect. The OK and cancel buttons both call onChoose, which subclasses implement.
 */
package com.lorvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users to tick, with OK and cancel. Subclasses fill the list and pass the choice on.
 */
public abstract class BaseUserDialog extends Dialog implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelect(int type, List<UGCSender> users);
    }

    /**
     * Read only in show, so it must be set before the dialog is shown.
     */
    public boolean multiSelect;
    protected TextView titleView;
    /**
     * Row i of the adapter shows users.get(i).uname, and onClick relies on this index match.
     */
    protected List<UGCSender> users = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public BaseUserDialog(Context context) {
        super(context, R.style.PopDialog);
        setContentView(R.layout.dialog_user_select);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(context, R.layout.item_select_user, new ArrayList<String>());
        listView.setAdapter(adapter);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Copies only the jid and the display name into a new sender.
     */
    protected static UGCSender toSender(UserInfo info) {
        UGCSender sender = new UGCSender();
        sender.uid = info.jid;
        sender.uname = info.getName();
        return sender;
    }

    protected void setUsers(List<UGCSender> list) {
        // Both lists are cleared and refilled together, so the row indexes stay in step with
        // users.
        users.clear();
        users.addAll(list);
        adapter.clear();
        for (UGCSender user : users) {
            adapter.add(user.uname);
        }
    }

    @Override
    public void show() {
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        super.show();
    }

    /**
     * type is DialogInterface.BUTTON_POSITIVE with the ticked users, or BUTTON_NEGATIVE with null.
     */
    protected abstract void onChoose(int type, List<UGCSender> selected);

    @Override
    public void onClick(View v) {
        // Any click other than OK counts as cancel and is reported with a null list.
        if (v.getId() != R.id.btn_ok) {
            onChoose(DialogInterface.BUTTON_NEGATIVE, null);
            return;
        }
        List<UGCSender> selected = new ArrayList<>();
        // If checked is null, nothing is selected. With rows 0 and 2 ticked, selected holds users
        // 0 and 2 in that order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < users.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(users.get(i));
            }
        }
        onChoose(DialogInterface.BUTTON_POSITIVE, selected);
    }
}

/*
 * Shows a group list passed in the intent and lets the user select groups through a per-row state
 * field, then returns the edited list. Row 0 acts as a select-all row. State 1 is selected and -1
 * is unselected, and rows with state 0 are never changed by clicks. Clicks keep row 0 consistent
 * with the other rows, and the confirm button is enabled while any row has state 1 or 0.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.entity.GroupChooseEntity;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.GroupChooseAdapter;
import com.lorvelix.funtrading.ui.view.BaseStubLinearLayout;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;

public class ChooseGroupActivity extends QDActivity implements View.OnClickListener {
    /**
     * The same key carries the incoming list and the returned result.
     */
    public static String EXTRA_GROUP_LIST = "list";

    @AndroidView(R.id.iv_left)
    private ImageView leftButton;

    @AndroidView(R.id.tv_right)
    private TextView rightButton;

    @AndroidView(R.id.tv_title)
    private TextView titleView;

    @AndroidView(R.id.recyclerview)
    private RecyclerView groupList;

    private GroupChooseAdapter groupAdapter;
    /**
     * Shared with the adapter and changed in place, so state changes show after the notify calls.
     */
    private ArrayList<GroupChooseEntity> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_group);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();

        AndroidAutowire.autowire(this, ChooseGroupActivity.class);

        leftButton.setImageResource(R.drawable.global_nav_btn_close_selector);
        titleView.setText(R.string.fanwei);
        rightButton.setVisibility(View.VISIBLE);

        groups = (ArrayList<GroupChooseEntity>) getIntent().getSerializableExtra(EXTRA_GROUP_LIST);

        groupAdapter = new GroupChooseAdapter(this, groups);
        groupList.setAdapter(groupAdapter);
        groupList.setLayoutManager(new LinearLayoutManager(this));

        groupAdapter.setOnItemClickListener(new BaseStubLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // Row 0 toggles everything. If it is 1, every non-zero row, itself included,
                // becomes -1; otherwise every non-zero row becomes 1.
                if (position == 0) {
                    if (groups.get(0).state == 1) {
                        for (int i =0; i < groups.size(); ++i) {
                            if (groups.get(i).state != 0) {
                                groups.get(i).state = -1;
                            }
                        }
                    } else {
                        for (int i =0; i < groups.size(); ++i) {
                            if (groups.get(i).state != 0) {
                                groups.get(i).state = 1;
                            }
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                } else {
                    // Rows with state 0 ignore clicks.
                    if (groups.get(position).state == 0) {
                        // do nothing
                    } else if (groups.get(position).state == 1) {
                        groups.get(position).state = -1;
                        groupAdapter.notifyItemChanged(position);

                        // Deselecting any row also clears the select-all row.
                        if (groups.get(0).state == 1) {
                            groups.get(0).state = -1;
                            groupAdapter.notifyItemChanged(0);
                        }
                    } else {
                        groups.get(position).state = 1;
                        groupAdapter.notifyItemChanged(position);

                        // Row 0 becomes 1 once no row from index 1 on is -1; state-0 rows don't
                        // block it. Example: [-1, 1, 0, -1], clicking row 3 gives [1, 1, 0, 1].
                        boolean allSelected = true;
                        for (int i = 1; i < groups.size(); ++i) {
                            if (groups.get(i).state == -1) {
                                allSelected = false;
                                break;
                            }
                        }

                        if (allSelected) {
                            groups.get(0).state = 1;
                            groupAdapter.notifyItemChanged(0);
                        }
                    }
                }
                updateRightButtonState();
            }
        });

        // Evaluated here and again after each item click: the button is enabled if any row has
        // state 1 or 0.
        updateRightButtonState();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    /**
     * The button is disabled only when every row is -1. Example: [-1, 0, -1] still enables it
     * because of the 0 row.
     */
    private void updateRightButtonState() {
        int count = 0;
        for (GroupChooseEntity groupChooseEntity : groups) {
            if (groupChooseEntity.state == 1 || groupChooseEntity.state == 0) {
                ++count;
            }
        }

        if (count > 0) {
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent data = new Intent();
                // Returns the edited list under the same key it arrived with.
                data.putExtra(EXTRA_GROUP_LIST, groups);
                setResult(RESULT_OK, data);

                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
            case R.id.iv_left:
                // Closes without calling setResult here.
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
        }
    }
}

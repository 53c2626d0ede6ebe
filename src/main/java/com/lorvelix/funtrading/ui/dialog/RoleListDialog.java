/*
 * A dialog that shows per-role records in a three-column grid, built from the list passed to the
 * constructor. The adapter reads that list on every bind, and a tap on the content view or outside
 * the window closes the dialog.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.result.Role;

import java.util.ArrayList;

/**
 * 角色战绩列表
 */
public class RoleListDialog extends Dialog {

    /**
     * The adapter reads this list directly at bind time. A null list gives zero cells.
     */
    public ArrayList<Role> roles;
    private RecyclerView recyclerView;

    public RoleListDialog(Context context, ArrayList<Role> roles) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.roles = roles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_zhanji);
        // A tap on the content root closes the dialog, in addition to back and outside taps.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Three cells per row, so 7 roles fill three rows, with the last row holding one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new RoleAdapter());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    private class RoleViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private TextView winRateText;
        private ImageView iconView;

        public RoleViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            winRateText = (TextView) itemView.findViewById(R.id.tv_win_rate);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Has a single view type, and each cell is filled from roles by position.
     */
    private class RoleAdapter extends RecyclerView.Adapter<RoleViewHolder> {

        @Override
        public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RoleViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public RoleViewHolder createHolder(ViewGroup parent, int typeId) {
            return new RoleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_win, parent, false));
        }

        /**
         * The count text joins getRoleString(), play_count and "场". For example, a play_count of
         * 12 ends in "12场".
         */
        public void bindItem(RoleViewHolder holder, int pos) {
            Role role = roles.get(pos);
            holder.iconView.setImageResource(role.getRoleLongIcon());
            holder.winRateText.setText(String.valueOf(role.win_rate));
            holder.countText.setText(role.getRoleString() + role.play_count + "场");
            // Cells are marked selected when win_rate is below 30, while exactly 30 is not. The
            // item layout can style that state.
            holder.winRateText.setSelected(role.win_rate < 30);
        }

        @Override
        public int getItemCount() {
            return roles == null ? 0 : roles.size();
        }
    }
}

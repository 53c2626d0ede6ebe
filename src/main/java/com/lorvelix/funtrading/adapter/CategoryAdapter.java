/*
 * Binds a list of WareChannelInfo to rows that show each name. A tap passes the row's position and
 * item to the OnItemClickListener. The list is held by reference, not copied, so items the caller
 * edits show up on the next bind. A null list shows no rows.
 */
package com.lorvelix.funtrading.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.view.BaseStubLinearLayout;
import com.lorvelix.network.http.data.result.WareChannelInfo;

import java.util.ArrayList;

/**
 * Goods categories by name; a tap reports the row's position and WareChannelInfo.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Activity activity;
    private ArrayList<WareChannelInfo> list;
    private BaseStubLinearLayout.OnItemClickListener itemClickListener;

    public CategoryAdapter(Activity activity, ArrayList<WareChannelInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Only swaps the reference and does not notify. The caller must call notifyDataSetChanged, or
     * the view keeps binding with the old count against the new list.
     */
    public void setList(ArrayList<WareChannelInfo> list) {
        this.list = list;
    }

    public void setOnItemClickListener(BaseStubLinearLayout.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // position is always below getItemCount, so list is non-null here.
        holder.nameView.setText(list.get(position).name);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION for a row that is being removed, or after a
            // data change before the next layout. Skipping that case avoids calling list.get(-1).
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position, list.get(position));
            }
        }
    }
}

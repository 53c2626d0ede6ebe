/*
 * Shows the room's members in a grid inside a bottom-in dialog and forwards taps on a member, with
 * its position, to a listener given at construction. The dialog keeps its own member list. The
 * constructor fills it by copying its argument, updateMembers replaces its contents wholesale, and
 * both the adapter and the click handler read it. Views exist only after onCreate runs on first
 * show, so a title passed to setRoomTitle earlier is stored and applied later by initViews. The
 * context must be a QDActivity, since the constructor casts it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberDialog extends Dialog {

    private GridView gridView;

    private TextView titleView;

    private QDActivity activity;

    private static final int LENGTH_LIVE = 0x1001;

    private static final int LENGTH_BROADCAST = 0x1002;

    /**
     * The dialog owns this list and never holds the caller's list, so later changes to the
     * caller's list do not appear until updateMembers is called.
     */
    private List<UserInfo> members = new ArrayList<UserInfo>();

    private int type = LENGTH_LIVE;

    private MemberAdapter adapter;

    private OnMemberClickListener listener;

    private String title;

    /**
     * type must be LENGTH_LIVE or LENGTH_BROADCAST. Any other value is logged and falls back to
     * LENGTH_LIVE.
     */
    public RoomMemberDialog(Context context, int type, List<UserInfo> members, OnMemberClickListener listener) {
        super(context, R.style.FullScreenDialog_BottomIn);
        this.members.addAll(members);
        this.activity = (QDActivity) context;
        this.adapter = new MemberAdapter();
        this.listener = listener;
        if (type != LENGTH_LIVE && type != LENGTH_BROADCAST) {
            Log.e("RoomMemberDialog", "RoomMemberDialog: invalidate type: " + type);
            this.type = LENGTH_LIVE;
        } else {
            this.type = type;
        }
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The argument must be non-null because addAll dereferences it. Notifying redraws the grid
     * once it is bound. Before onCreate, the grid picks up the new contents when initViews binds
     * it.
     */
    public void updateMembers(List<UserInfo> members){
        if(this.members == null){
            this.members = new ArrayList<UserInfo>();
        }
        this.members.clear();
        this.members.addAll(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controller_room_member);
        initViews();
    }

    public void setRoomTitle(String roomTitle){
        title = roomTitle;
        if(titleView != null){
            titleView.setText(title);
        }
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(itemClickListener);
        // This replaces the adapter created in the constructor, so from here on updateMembers
        // notifies the instance the grid actually uses.
        adapter = new MemberAdapter();
        gridView.setAdapter(adapter);
        titleView.setText(title);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps at positions outside the current list are ignored, and so are taps while no
            // listener is set.
            if(members != null && position < members.size()){
                if(listener != null){
                    listener.onMemberClick(members.get(position), position);
                }
            }
        }
    };

    private class MemberAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return members != null ? members.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if(view == null){
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.item_room_member, viewGroup, false);
            }
            // The holder is cached in the view's tag on first use, so a recycled view skips the
            // findViewById lookups.
            MemberViewHolder holder = null;
            if(view.getTag() != null){
                holder = (MemberViewHolder) view.getTag();
            } else {
                holder = new MemberViewHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                holder.crownView = (ImageView) view.findViewById(R.id.iv_avatar_crown);
                holder.nameView = (TextView) view.findViewById(R.id.tv_user_name);
                holder.spectatorView = (TextView) view.findViewById(R.id.tv_spectator);
                view.setTag(holder);
            }
            UserInfo info = (UserInfo) getItem(position);
            holder.nameView.setText(info.getName());
            // The name background is chosen from gender on every bind because a recycled view
            // keeps the previous member's background.
            if(UserInfo.isGirl(info.gender)){
                holder.nameView.setBackgroundResource(R.drawable.room_girl_bg);
            } else {
                holder.nameView.setBackgroundResource(R.drawable.room_boy_bg);
            }
            // Only isPlayer == 1 hides the spectator label. Any other value, including 0, shows
            // it.
            if(info.isPlayer == 1){
                holder.spectatorView.setVisibility(View.GONE);
            } else {
                holder.spectatorView.setVisibility(View.VISIBLE);
            }
            AvatarLoader.displayAvatar(holder.avatarView, info);
            return view;
        }
    }

    private class MemberViewHolder{
        ImageView avatarView;
        ImageView crownView;
        TextView nameView;
        TextView spectatorView;
    }

    public interface OnMemberClickListener{
        void onMemberClick(UserInfo member, int position);
    }
}

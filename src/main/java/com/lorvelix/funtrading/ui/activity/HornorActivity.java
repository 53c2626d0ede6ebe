/*
 * Shows a user's honor medals in a three-column grid under that user's avatar and nickname, with a
 * total medal count in the header. The launching intent carries the user's jid and may carry the
 * medal list; without the list, the activity asks GameRoomApi for it and refreshes the count and
 * grid when the reply arrives. The displayed user comes from the session, then the shared user
 * cache, then an account request. Tapping a medal opens a dialog with its description and icons.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.HonorDescDialog;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.Hornor;
import com.lorvelix.network.http.data.result.HornorList;
import com.lorvelix.ui.activity.QDActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HornorActivity extends QDActivity {
    /**
     * Null until the list arrives from the intent or the network; every reader here treats null as
     * an empty list.
     */
    private ArrayList<Hornor> hornors;
    private UserInfo user;
    private HornorAdapter adapter;
    private TextView nameView;
    private TextView hornorView;
    private GridView gridView;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_hornor);
        getTintManager().setStatusBarTintColor(Color.TRANSPARENT);

        setStatusBarWhiteMode();
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("荣誉馆");

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        hornorView = (TextView) findViewById(R.id.tv_hornor);
        gridView = (GridView) findViewById(R.id.grid_view);

        adapter = new HornorAdapter();
        // The list extra is optional because start() adds it only when the caller has one, so a
        // missing extra leads to the network fetch below.
        String jid = getIntent().getStringExtra("jid");
        if (getIntent().getSerializableExtra("list") != null) {
            hornors = (ArrayList<Hornor>) getIntent().getSerializableExtra("list");
        } else {
            new GameRoomApi().getHornorList(jid, new UICallBack<HornorList>() {
                @Override
                public void onUICallBack(HornorList response) {
                    // On a failed or null reply hornors stays null, so the header reads 0 and the
                    // grid stays empty.
                    if (response != null && response.isSuccess()) {
                        hornors = response.honor_list;
                    }
                    updateHornorCount();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hornor hornor = adapter.getHornor(position);
                HonorDescDialog dlg = new HonorDescDialog(HornorActivity.this, hornor.description, hornor.icon, hornor.icon_hint);
                dlg.show();
            }
        });
        // Runs before any network reply, so the header shows the passed list's total, or 0 until
        // the fetch completes.
        updateHornorCount();
        loadUser(jid);

        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sums the count field of every entry rather than counting entries: medals with counts 2, 0
     * and 1 give "3个荣誉勋章".
     */
    private void updateHornorCount() {
        int count = 0;
        if (hornors != null) {
            for (Hornor h : hornors) {
                count += h.count;
            }
        }
        hornorView.setText(count + "个荣誉勋章");
    }

    /**
     * Avoids a request when it can: the signed-in user's own info for their own jid, otherwise the
     * shared cache; only a miss in both leads to an account request.
     */
    private void loadUser(String jid) {
        if (jid.equals(SessionManager.getCurrentUser().jid)) {
            user = SessionManager.getCurrentUserInfo();
        } else {
            user = UserInfoCache2.getInstance().getUserInfo(jid);
        }
        if (user == null) {
            new UserRequest().getAccountInfo(jid, new UICallBack<AccountInfoResult>() {
                @Override
                public void onUICallBack(AccountInfoResult response) {
                    // Any exception while applying the reply is printed, and the header keeps its
                    // previous contents.
                    try {
                        if ((response != null) && response.isSuccess()) {
                            // Hands the fetched record to the shared user cache before showing it.
                            UserInfoCache2.getInstance().cacheIfAbsent(response.userInfo);
                            user = response.userInfo;
                            AvatarLoader.loadAvatar(avatarView, user);
                            nameView.setText(user.nickname);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            AvatarLoader.loadAvatar(avatarView, user);
            nameView.setText(user.nickname);
        }
    }

    /**
     * Entry point for other screens; passing null hornors makes the activity fetch the list itself
     * by jid.
     */
    public static void start(Context context, String jid, ArrayList<Hornor> hornors) {
        Intent intent = new Intent(context, HornorActivity.class);
        intent.putExtra("jid", jid);
        if (hornors != null)
            intent.putExtra("list", hornors);
        context.startActivity(intent);

    }

    private class HornorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while the list is null, so the grid stays empty until data arrives.
            return hornors == null ? 0 : hornors.size();
        }

        public Hornor getHornor(int position) {
            return hornors.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getHornor(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells through the holder stored in the view tag; a recycled cell
            // keeps its old divider visibility and icon, so every branch below sets both states
            // explicitly.
            HornorViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hornor, parent, false);
                holder = new HornorViewHolder();
                holder.dividerTop = convertView.findViewById(R.id.divider_top);
                holder.dividerLeft = convertView.findViewById(R.id.divider_left);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (HornorViewHolder) convertView.getTag();
            }
            // first row has no top divider, first column no left divider
            if (position < 3)
                holder.dividerTop.setVisibility(View.GONE);
            else
                holder.dividerTop.setVisibility(View.VISIBLE);

            // With three columns, position 4 is row two, column two, so both dividers show;
            // position 3 starts row two, keeping its top divider but hiding the left one.
            if (position % 3 == 0) {
                holder.dividerLeft.setVisibility(View.GONE);
            } else {
                holder.dividerLeft.setVisibility(View.VISIBLE);
            }

            Hornor hornor = getHornor(position);

            // An unearned medal (count 0) shows its gray icon and bare name with the text not
            // activated; an earned one shows the color icon with the count appended, so name
            // "Star" with count 3 reads "Starx3".
            if (hornor.count == 0) {
                holder.name.setText(hornor.name);
                holder.name.setActivated(false);
                ImageLoader.getInstance().displayImage(hornor.icon_gray, holder.icon);
            } else {
                holder.name.setText(hornor.name + "x" + hornor.count);
                holder.name.setActivated(true);
                ImageLoader.getInstance().displayImage(hornor.icon, holder.icon);
            }
            return convertView;
        }
    }

    /**
     * Caches a cell's child views so getView skips repeated findViewById calls on recycled cells.
     */
    private class HornorViewHolder {
        private View dividerTop;
        private View dividerLeft;
        private ImageView icon;
        private TextView name;
    }
}

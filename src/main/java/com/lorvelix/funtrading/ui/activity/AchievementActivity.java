/*
 * Shows the current user's past game records in a list. onCreate builds the screen, then calls
 * GameRoomApi.getWerewolfDetail with the user's jid and the argument 2. On a good response the
 * callback stores the history_data list in the histories field and refreshes HistoryAdapter, which
 * reads that same field for its count and its rows. Each row has share and review buttons that use
 * one click listener. The listener maps the tapped button back to its History and builds a
 * playback URL from the jid and that game's game_sn.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.ShareDialog;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.History;
import com.lorvelix.network.http.data.result.HistoryCodes;
import com.lorvelix.network.http.data.result.Role;
import com.lorvelix.network.http.data.result.WerewolfDetail;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.url.UrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AchievementActivity extends QDActivity {

    private ListView historyList;

    private GameRoomApi historyRequest;
    /**
     * Null until a load succeeds, and getCount treats null as zero rows. A successful load
     * replaces the whole list rather than appending to it.
     */
    private ArrayList<History> histories;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_achievement);
        historyList = (ListView) findViewById(R.id.listview);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("战绩");
        findViewById(R.id.iv_left).setOnClickListener(backClickListener);
        adapter = new HistoryAdapter();
        historyList.setAdapter(adapter);
        // The request is sent once per onCreate. The result arrives through UICallBack, whose
        // onUICallBack passes it straight to onDetailLoaded.
        getHistoryRequest().getWerewolfDetail(SessionManager.getCurrentUser().jid, 2, new UICallBack<WerewolfDetail>() {
            @Override
            public void onUICallBack(WerewolfDetail werewolfDetail) {
                onDetailLoaded(werewolfDetail);
            }

            public void onDetailLoaded(WerewolfDetail result) {
                // A null result, a failed result, missing game_data, or a missing or empty
                // history_data all count as no records. Only in that case is the empty view
                // attached, so a successful load leaves the list without one.
                if (result != null && result.isSuccess() && result.game_data != null && result.game_data.history_data != null
                        && result.game_data.history_data.size() > 0) {
                    histories = result.game_data.history_data;
                    // notifyDataSetChanged makes the ListView call getCount again, which now reads
                    // the new list.
                    adapter.notifyDataSetChanged();
                } else {
                    historyList.setEmptyView(findViewById(R.id.empty_view));
                }
            }
        });
    }

    /**
     * The switch acts only on iv_left, so setting this listener on any other view does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * Creates the GameRoomApi on first use and returns the same instance after that.
     */
    private GameRoomApi getHistoryRequest() {
        if (historyRequest == null) {
            historyRequest = new GameRoomApi();
        }
        return historyRequest;
    }

    /**
     * ctime values arrive in the parse pattern and are shown as month and day plus hour and
     * minute, with no leading zeros. Both formats use the default locale and time zone.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("M月d日 H:mm");
    private SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Positions map directly to indexes in histories, and getItemId returns the position itself.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getHistory(position);
        }

        @Override
        public int getCount() {
            return histories == null ? 0 : histories.size();
        }

        /**
         * Throws if histories is null or the position is out of range. getView only asks for
         * positions below getCount.
         */
        public History getHistory(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated only when ListView has none to recycle. The holder caches the
            // child lookups, and both buttons get the single actionClickListener, which later
            // finds the row again from the button's parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement, parent, false);
                holder = new ViewHolder();
                holder.shareButton = convertView.findViewById(R.id.btn_share);
                holder.reviewButton = convertView.findViewById(R.id.btn_review);
                holder.resultView = (TextView) convertView.findViewById(R.id.tv_result);
                holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.escapeIcon = convertView.findViewById(R.id.iv_escape);
                holder.mvpIcon = convertView.findViewById(R.id.iv_mvp);
                holder.shareButton.setOnClickListener(actionClickListener);
                holder.reviewButton.setOnClickListener(actionClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            History history = getHistory(position);
            holder.roleIcon.setImageResource(Role.getRoleIcon(history.role));
            // The role icon is drawn enabled for a win or a tie and disabled for a loss, and the
            // result text is picked in the same case.
            switch (history.result) {
                case HistoryCodes.Result.WIN:
                    holder.roleIcon.setEnabled(true);
                    holder.resultView.setText("胜利");
                    break;
                case HistoryCodes.Result.FAILED:
                    holder.roleIcon.setEnabled(false);
                    holder.resultView.setText("失败");
                    break;
                case HistoryCodes.Result.TIE:
                    holder.roleIcon.setEnabled(true);
                    holder.resultView.setText("平局");
                    break;
            }
            // action 2 marks a game the player escaped from
            if (history.action == 2) {
                holder.escapeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.escapeIcon.setVisibility(View.GONE);
            }
            // A game_sn of 0 hides both buttons and any other value shows them. Both actions build
            // their URL from that number.
            if (history.game_sn == 0) {
                holder.reviewButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
            } else {

                holder.reviewButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);
            }
            // If ctime does not match the parse pattern, the exception is printed and the rest of
            // the row is still filled in.
            try {
                holder.timeView.setText(displayDateFormat.format(parseDateFormat.parse(history.ctime)));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            holder.nameView.setText(history.name);
            // The MVP icon starts hidden and becomes visible if any entry in honor equals
            // HistoryCodes.Honor.MVP; other codes are ignored. For example, an array holding MVP
            // and one other code shows it, and a null or empty array hides it.
            if (history.honor != null && history.honor.length > 0) {
                holder.mvpIcon.setVisibility(View.GONE);
                for (int h : history.honor) {
                    switch (h) {
                        case HistoryCodes.Honor.MVP:
                            holder.mvpIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } else {
                holder.mvpIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    private class ViewHolder {
        View shareButton;
        View reviewButton;
        TextView resultView;
        ImageView roleIcon;
        TextView timeView;
        TextView nameView;
        View escapeIcon;
        View mvpIcon;
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the clicked button's row among the visible rows, offset by the first visible position
            int firstVisiblePosition = historyList.getFirstVisiblePosition();
            int position = historyList.indexOfChild((View) v.getParent()) + firstVisiblePosition;
            // For example, with first visible position 5 and the tapped button's row at child
            // index 2, the history at position 7 is used.
            final History history = adapter.getHistory(position);
            switch (v.getId()) {
                case R.id.btn_share:
                    // Share opens ShareDialog. When a platform is chosen, ShareManager shares the
                    // playback link for this user and game, with a title that starts with the
                    // current user's name.
                    new ShareDialog(activityContext(), new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(ShareManager.SharePlatform platform, Dialog dialog) {
                            ShareManager.getInstance().share(AchievementActivity.this, platform, UrlConfig.getPlaybackUrl(
                                    SessionManager.getCurrentUser().jid, String.valueOf(history.game_sn)), null, SessionManager.getCurrentUserInfo().getName()
                                    + "的跳跳狼人杀战绩", "脸红心跳的语音社交游戏");
                        }

                    }).show();
                    break;
                case R.id.btn_review:
                    // Review opens the same playback URL in WebViewActivity instead of sharing it.
                    WebViewActivity.open(activityContext(), UrlConfig.getPlaybackUrl(SessionManager.getCurrentUser().jid, String.valueOf(history.game_sn)));
                    break;
            }
        }
    };

    /**
     * Returns the activity itself, for inner listeners that need a Context.
     */
    private Context activityContext() {
        return this;
    }

    /**
     * Opens this screen from any Context, with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AchievementActivity.class);
        context.startActivity(intent);
    }
}

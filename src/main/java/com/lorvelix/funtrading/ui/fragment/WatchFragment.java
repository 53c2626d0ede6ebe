/*
 * Shows a grid of watchable rooms, fetched six at a time from GameRoomApi, and opens a tapped room
 * as a visitor through GameRoomActivity. onViewCreated builds the grid, a footer whose button asks
 * for another page, and the adapter, then calls loadRooms. Each successful response replaces the
 * shared rooms list and totalCount, which both the adapter and the paging step in loadRooms read.
 * Each cell looks up its game by the room's game_id to choose a background, title and icon images,
 * and up to five member avatars. Backgrounds come from the cache directory, or are downloaded
 * there first, and are then applied as nine-patch drawables.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.download.manager.DownloadManager;
import com.lorvelix.cache.GameListManager;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.view.GridViewWithHeaderAndFooter;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.WatchResult;
import com.lorvelix.network.http.data.result.WatchRoomInfo;
import com.lorvelix.ui.fragment.QDFragment;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.ui.view.circleimage.CircularImageView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class WatchFragment extends QDFragment {
    private GridViewWithHeaderAndFooter gridView;
    private View bottomView;
    private RoomAdapter adapter;
    private ArrayList<WatchRoomInfo> rooms;
    /**
     * Selects the room list to request, starting at 1. Type 1 pages through rooms and shows an
     * online count. Any other type keeps pageOffset fixed and shows online over seat_max.
     * setRoomType must run before onViewCreated if the first request should use another type.
     */
    private int roomType = 1;
    /**
     * Start index sent with the next request. Only loadRooms changes it, and only for type 1.
     */
    private int pageOffset;
    /**
     * Room total from the last successful response. It stays 0 until one arrives, so the paging
     * step wraps to 0 before then.
     */
    private int totalCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch, container, false);
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view);
        bottomView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_watch_bottom, gridView, false);
        bottomView.findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 1 this moves to the next six rooms, or wraps back to the first six. For
                // other types it repeats the same request to refresh it.
                loadRooms();
            }
        });
        gridView.addFooterView(bottomView);
        adapter = new RoomAdapter();
        gridView.setAdapter(adapter);
        // First request. pageOffset comes out as 0 here because totalCount is still 0.
        loadRooms();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes rooms directly. Any exception from the lookup or the
                    // launch, such as an index past the end of rooms, is printed and the tap does
                    // nothing.
                    if (rooms != null) {
                        WatchRoomInfo room = rooms.get(position);
                        if (room != null) {
                            GameRoomActivity.launchAsVisitor(getActivity(), room.room_id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For type 1, each call steps the offset by 6 while a room lies past the next page's start, then wraps to 0.
     * With totalcount 14 the offsets run 0, 6, 12, 0. The first call always uses 0 because
     * totalCount starts at 0. Other types leave pageOffset as it is.
     */
    private void loadRooms() {
        // The loading indicator is hidden in handleResult before the success check, so it also
        // goes away when a request fails.
        showLoading("");
        if (roomType == 1) {
            if (pageOffset + 6 < totalCount) {
                pageOffset += 6;
            } else if (pageOffset + 6 >= totalCount) {
                pageOffset = 0;
            }
        }
        GameRoomApi protocol = new GameRoomApi();
        // Asks for 6 rooms starting at pageOffset. On failure the previous page and totalCount
        // stay on screen, but pageOffset has already moved for this call.
        protocol.getWatchRooms(roomType, pageOffset, 6, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((WatchResult) o);
            }

            public void handleResult(WatchResult result) {
                hideLoading();
                if (result != null && result.isSuccess()) {
                    // Saved so the next loadRooms can decide whether to step forward or wrap.
                    totalCount = result.totalcount;
                    // The list is replaced, not appended to, so the grid only ever holds the
                    // current page.
                    rooms = result.room_list;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class RoomAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getRoom(position);
        }

        @Override
        public int getCount() {
            // Before the first successful response rooms is null and the grid shows no cells.
            return rooms == null ? 0 : rooms.size();
        }

        public WatchRoomInfo getRoom(int position) {
            // No bounds or null check here. Callers pass positions below getCount.
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated cells look up their child views; the holder stored in the tag
            // lets recycled cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watch, parent, false);
                RoomViewHolder holder = new RoomViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameIcon = (ImageView) convertView.findViewById(R.id.iv_name);
                holder.root = (LinearLayout) convertView;
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                holder.description = (TextView) convertView.findViewById(R.id.tv_des);
                holder.avatarContainer = (LinearLayout) convertView.findViewById(R.id.ll_icon);
                convertView.setTag(holder);
            }
            //显示对应数据
            RoomViewHolder holder = (RoomViewHolder) convertView.getTag();
            WatchRoomInfo room = getRoom(position);
            if (room != null) {
                // The room's numeric game_id is turned into a string for the group-id lookup. If
                // no game matches, none of this cell's views are set here.
                GameListInfo game = GameListManager.getInstance().findGameByGroupId(String.valueOf(room.game_id));
                if (game != null) {
                    if (!TextUtils.isEmpty(game.item_background)) {
                        // The cache file name is the text after the last slash of the URL, so
                        // "a/b/bg.png" becomes "bg.png". With no slash, lastIndexOf gives -1 and
                        // the whole string is kept.
                        String picName = game.item_background.substring(game.item_background.lastIndexOf("/") + 1);
                        Logger.debug("dddddd", "path--->" + game.item_background);
                        String fileName = FileUtils.getCacheDir() + File.separator + picName;
                        // A file already saved under that name is shown at once. Otherwise it is
                        // downloaded to that path, and DownloadCallback applies it to this holder
                        // when the download finishes.
                        if (FileUtils.fileExists(fileName)) {
                            showNinePatch(fileName, holder);
                        } else {
                            DownloadManager.getInstance().download(fileName, game.item_background, new DownloadCallback(holder, fileName), null);
                        }
                    } else {
                        // Games without a background URL get a fixed drawable instead.
                        holder.root.setBackgroundResource(R.drawable.edit_button_bottomone_normal);
                    }
                    holder.description.setText(room.memo);
                    if (roomType == 1) {
                        holder.countText.setText(String.valueOf(room.online_total) + "人在线");
                        holder.countText.setTextColor(getResources().getColor(R.color.white_tran_40));
                    } else {
                        holder.countText.setText(String.valueOf(room.online_total) + "/" + String.valueOf(room.seat_max));
                        holder.countText.setTextColor(getResources().getColor(R.color.white));
                    }
                    ImageLoader.getInstance().displayImage(game.title, holder.nameIcon);
                    ImageLoader.getInstance().displayImage(game.icon, holder.icon);
                    // Clears the avatars a recycled cell still holds from its previous room before
                    // new ones are added.
                    holder.avatarContainer.removeAllViews();
                    if (room.user_list != null && room.user_list.size() > 0) {
                        // Caps the avatars at five, so a room with 8 users shows 5 and one with 3
                        // shows 3.
                        int num = room.user_list.size() > 5 ? 5 : room.user_list.size();
                        for (int i = 0; i < num; i++) {
                            CircularImageView iconView = (CircularImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
                            // Each avatar is sized to 25dp square through its layout params before
                            // it is added to the row.
                            int size = DisplayUtils.dip2px(getContext(), 25.0F);
                            iconView.getLayoutParams().width = size;
                            iconView.getLayoutParams().height = size;
                            holder.avatarContainer.addView(iconView);
                            AvatarLoader.displayAvatar(iconView, room.user_list.get(i));
                        }
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Decodes the cached file and uses it as the cell background only when the bitmap carries a
     * valid nine-patch chunk. An empty path, a file that fails to decode, or an image without a
     * chunk leaves the background unchanged.
     */
    private void showNinePatch(String fileName, RoomViewHolder holder) {
        Logger.debug("jjjjjj", "display====>>" + fileName);
        if (!TextUtils.isEmpty(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            if (bitmap != null) {
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    // The padding Rect is empty, so the drawable adds no padding values of its
                    // own.
                    NinePatchDrawable drawable = new NinePatchDrawable(holder.root.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    holder.root.setBackground(drawable);
                }
            }
        }
    }

    /**
     * The child views of one grid cell, found once and kept in that cell's tag.
     */
    private class RoomViewHolder {
        LinearLayout avatarContainer;
        ImageView icon;
        ImageView nameIcon;
        TextView countText;
        TextView description;
        LinearLayout root;
    }

    /**
     * Binds a download to the cell holder and file path it was started for.
     */
    class DownloadCallback implements RequestCallback {

        private RoomViewHolder holder;
        private String imagePath;

        public DownloadCallback(RoomViewHolder holder, String imagePath) {
            this.holder = holder;
            this.imagePath = imagePath;
        }

        @Override
        public void onRequestDone(CostBaseResult result) {
            // The nine-patch is applied through DelayedTaskUtils.post instead of directly inside
            // the download callback.
            DelayedTaskUtils.post(new Runnable() {
                @Override
                public void run() {
                    showNinePatch(imagePath, holder);
                }
            });
        }

        /**
         * A failed download is ignored, and the cell keeps whatever background it had.
         */
        @Override
        public void onRequestError(CostBaseResult result) {
        }
    }
}

/*
 * Lays out a room list in two sections, rooms the user follows and rooms entered recently. Each
 * section sits under a banner row, a tip row stands in for an empty section, and an optional
 * prepended room sits above everything. The flat rooms list holds the prepended room, then the
 * followed rooms, then the recent rooms. followedRooms, recentRooms and hasNewRoom drive
 * getItemCount, getItemViewType and toRoomIndex, which translate adapter positions into that list.
 * Types 1 and 2 are banners, 3 and 4 are empty tips, and any other type is a room row that opens
 * its room when clicked.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter {


    public Context context;
    /**
     * The index math assumes this order: the prepended room at 0, then followed rooms, then recent
     * rooms. Calling prependRoom, then setFollowedRooms, then setRecentRooms produces it, because
     * followed rooms are inserted after the prepended room and recent rooms are appended.
     */
    public List<RoomInfo> rooms = new ArrayList<>();

    private List<RoomInfo> followedRooms = new ArrayList<>();
    private List<RoomInfo> recentRooms = new ArrayList<>();

    /**
     * Set by prependRoom and never cleared; when set, the prepended room takes position 0 and
     * shifts every other row down by one.
     */
    private boolean hasNewRoom;

    public RoomListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Banner and tip layouts follow the types from getItemViewType; the default type 0 falls
        // through to the room layout.
        if (viewType == 1 || viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_room_banner_item, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 3 || viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_room_list_empty, parent, false);
            return new EmptyTipViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_room_item, parent, false);
            return new RoomItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            int type = getItemViewType(position);
            if (type == 1) {
                bannerViewHolder.titleView.setText("我关注的包间");
                bannerViewHolder.bannerView.setImageResource(R.drawable.edit_icon_guanzhu);
            }
            if (type == 2) {
                bannerViewHolder.titleView.setText("最近进入的包间");
                bannerViewHolder.bannerView.setImageResource(R.drawable.edit_icon_zuijin);
            }
        } else if (holder instanceof EmptyTipViewHolder) {
            EmptyTipViewHolder emptyViewHolder = (EmptyTipViewHolder) holder;
            int type = getItemViewType(position);
            if (type == 3) {
                emptyViewHolder.tipView.setText("你最近还没关注过包间");
            }
            if (type == 4) {
                emptyViewHolder.tipView.setText("你还没有最近进入的包间");
            }
        } else {
            // Banner and tip rows are not stored in rooms, so the position must be translated
            // before indexing.
            int index = toRoomIndex(position);
            RoomItemViewHolder roomViewHolder = (RoomItemViewHolder) holder;
            final RoomInfo room = rooms.get(index);
            if (room.userInfo == null) {
                roomViewHolder.avatarView.setImageDrawable(null);
            } else {
                AvatarLoader.displayAvatar(roomViewHolder.avatarView, room.userInfo);
            }
            roomViewHolder.declarationView.setText(room.declaration);
            roomViewHolder.roomIdView.setText(room.room_id + " 房");
            roomViewHolder.numView.setText((String.valueOf(room.online_players) + "人"));
            GameListInfo gameInfo = GameListManager.getInstance().findGameById(room.game_id);
            if (gameInfo != null) {
                roomViewHolder.gameNameView.setText(gameInfo.name);
            } else {
                roomViewHolder.gameNameView.setText(null);
            }
            // A new listener is set on each bind and captures this row's room, so a recycled view
            // opens the room it now shows.
            roomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameRoomActivity.launchByRoomId(context, room.room_id);
                }
            });
        }

    }

    // Maps an adapter position to an index in rooms by skipping the header and empty-tip rows
    private int toRoomIndex(int position) {
        // With two followed rooms, three recent rooms and no new room, the rows are banner 0,
        // followed 1 and 2, banner 3, and recent 4 to 6. Position 4 starts with offset 1, and
        // because it exceeds 0 + 2 + 1 the offset becomes 2, giving index 2, the first recent
        // room. With no followed rooms, the offset starts at 2 to skip both the banner and the
        // tip.
        int offset = 0;
        if (position > 0) {
            offset = followedRooms.size() == 0 ? 2 : 1;
            if (position > (hasNewRoom ? 1 : 0) + followedRooms.size() + offset) {
                offset++;
            }
        }
        return position - offset;
    }

    public void prependRoom(RoomInfo room) {
        if (room != null) {
            hasNewRoom = true;
            rooms.add(0, room);
            notifyDataSetChanged();
        }
    }

    public void setFollowedRooms(List<RoomInfo> list) {
        followedRooms.clear();
        followedRooms.addAll(list);
        // Inserted after the prepended room when there is one, keeping followed rooms ahead of
        // recent ones.
        rooms.addAll((hasNewRoom ? 1 : 0), list);
        notifyDataSetChanged();
    }

    public void setRecentRooms(List<RoomInfo> list) {
        recentRooms.clear();
        for (RoomInfo info : list) {
            // Each entry contributes its nested roominfo rather than itself.
            recentRooms.add(info.roominfo);
        }

        rooms.addAll(recentRooms);
        notifyDataSetChanged();

        for (RoomInfo roomInfo : recentRooms) {
            Logger.log("roomInfo=====" + roomInfo.game_id);
        }
    }


    @Override
    public int getItemCount() {
        // There are always two banners, plus a row for the prepended room and a tip for each empty
        // section. For example, no new room, no followed rooms and three recent rooms gives 2 + 1
        // + 3 = 6 rows.
        int count = 2;
        if (hasNewRoom) {
            count++;
        }

        if (followedRooms.size() == 0) {
            count++;
        }

        if (recentRooms.size() == 0) {
            count++;
        }
        return count + recentRooms.size() + followedRooms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // startRoomIndex walks down the header rows. The first banner follows the prepended room,
        // the followed tip comes right after it when that section is empty, and the second banner
        // comes one row after the last followed row. With a new room and no followed rooms,
        // positions 1, 2 and 3 give types 1, 3 and 2.
        int startRoomIndex = 0;
        if (hasNewRoom) {
            startRoomIndex++;
        }
        if (position == startRoomIndex) {
            return 1;
        }
        if (followedRooms.size() == 0) {
            startRoomIndex++;
            if (position == startRoomIndex) {
                return 3;
            }
        }
        startRoomIndex = startRoomIndex + followedRooms.size() + 1;
        if (position == startRoomIndex) {
            return 2;
        }

        if (recentRooms.size() == 0) {
            startRoomIndex++;
            if (position == startRoomIndex) {
                return 4;
            }
        }

        // Room rows fall through to the default type, which onCreateViewHolder maps to the room
        // layout.
        return super.getItemViewType(position);
    }


    class RoomItemViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        TextView roomIdView;

        TextView declarationView;

        TextView numView;

        TextView gameNameView;


        public RoomItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            roomIdView = (TextView) itemView.findViewById(R.id.tv_room_id);
            declarationView = (TextView) itemView.findViewById(R.id.tv_room_des);
            numView = (TextView) itemView.findViewById(R.id.tv_room_num);
            gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            bannerView = (ImageView) itemView.findViewById(R.id.iv_banner);
        }
    }

    class EmptyTipViewHolder extends RecyclerView.ViewHolder {

        TextView tipView;

        public EmptyTipViewHolder(View itemView) {
            super(itemView);
            tipView = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }
}

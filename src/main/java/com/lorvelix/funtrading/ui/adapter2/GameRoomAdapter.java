/*
 * Binds RoomInfo entries to recycler view rows. Each row shows the owner's avatar, the
 * declaration, the room id with a suffix, the online player count and the game name found through
 * GameListManager. There is one row type and one holder class: onCreateViewHolder creates the
 * holder and onBindViewHolder fills it.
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
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class GameRoomAdapter extends RecyclerView.Adapter{

    public Context context;
    /**
     * Public and filled by callers directly. The adapter has no setter and never notifies, so
     * whoever changes this list must notify the adapter.
     */
    public List<RoomInfo> rooms = new ArrayList<>();


    public GameRoomAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_room_item,parent,false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns a RoomViewHolder, so this check passes on each
        // bind.
        if(holder instanceof RoomViewHolder){
            RoomViewHolder roomViewHolder = (RoomViewHolder)holder;
            RoomInfo room = rooms.get(position);
            AvatarLoader.displayAvatar(roomViewHolder.avatarView,room.userInfo);
            roomViewHolder.declarationView.setText(room.declaration);
            // The room id is shown followed by a fixed suffix string.
            roomViewHolder.roomIdView.setText(room.room_id+" 房");
            roomViewHolder.numView.setText(String.valueOf(room.online_players));
            // gameNameView shows the game name when GameListManager knows the game id, else it is cleared.
            GameListInfo gameInfo = GameListManager.getInstance().findGameById(room.game_id);
            if(gameInfo!=null){
                roomViewHolder.gameNameView.setText(gameInfo.name);
            }else{
                roomViewHolder.gameNameView.setText("");
            }
        }

    }

    @Override
    public int getItemCount() {
        // Logs on every call, and the recycler view calls this often during layout.
        Logger.log("GameRoomAdapter","getItemCount======》");
        return rooms.size();
    }

    /**
     * Returns the default type, so all rows share one layout and one holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Looks up the row's views once per created holder, so binding only sets values.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder{

        ImageView avatarView;

        TextView roomIdView;

        TextView declarationView;

        TextView numView;

        TextView gameNameView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView)itemView.findViewById(R.id.iv_avatar);
            roomIdView = (TextView)itemView.findViewById(R.id.tv_room_id);
            declarationView = (TextView)itemView.findViewById(R.id.tv_room_des);
            numView = (TextView)itemView.findViewById(R.id.tv_room_num);
            gameNameView = (TextView)itemView.findViewById(R.id.tv_game_name);
        }


    }

}

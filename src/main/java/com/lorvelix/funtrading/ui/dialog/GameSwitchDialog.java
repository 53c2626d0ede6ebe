/*
 * Presents the games from the shared game list in a grid, marks the one matching the current game
 * id, and asks for confirmation before switching to another. Window size, content and the game
 * list are all set up in onCreate, so each new dialog instance reads the list from GameListManager
 * when it is first shown. setCurrentGameId and setOnGameSelectedListener belong before show(). The
 * id drives both the check mark and which taps open a confirmation, and the listener is called
 * without a null check once the user confirms. Confirming reports the new game id and then closes
 * both dialogs.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameSwitchDialog extends Dialog{

    private GridView gridView;

    private GameAdapter gameAdapter;

    private List<GameListInfo> games;

    private Dialog confirmDialog;

    private OnGameSelectedListener listener;

    /**
     * Game id of the active game. A tap on the cell with this id does nothing, and only that cell
     * shows the selection marker.
     */
    private String currentGameId;

    public GameSwitchDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
    }

    public void setCurrentGameId(String gameId){
        currentGameId = gameId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().height = DisplayUtils.dpToPx(getContext(), 300.0F);
        DialogUtils.processDialogWidth(this, getContext());
        setContentView(R.layout.layout_switch_game);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        gridView = (GridView) findViewById(R.id.grid_view);
        gameAdapter = new GameAdapter();
        // The adapter reads the games field on every call, so assigning it after the adapter was
        // created works as long as it happens before the grid first asks for its count.
        games = GameListManager.getInstance().getGameList();
        gridView.setAdapter(gameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GameListInfo game = gameAdapter.getGame(position);
                // game_id must be non-null here. If currentGameId is null, equals returns false,
                // so every game opens a confirmation.
                if(!game.game_id.equals(currentGameId)){
                    // The confirmation is kept in a field so its own button callbacks can dismiss
                    // it, and both callbacks clear the field afterwards.
                    confirmDialog = DialogUtils.generateDialog(getContext(), "确定要切换" + game.name + "吗？",
                            "切换", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                    // The listener is told about the new game before this dialog
                                    // is dismissed.
                                    listener.onGameSelected(game.game_id);
                                    dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                            });
                    confirmDialog.show();
                }
            }
        });
    }

    public void setOnGameSelectedListener(OnGameSelectedListener listener){
        this.listener = listener;
    }

    private class GameAdapter extends BaseAdapter{

        @Override
        public Object getItem(int i) {
            return getGame(i);
        }

        @Override
        public int getCount() {
            return games == null ? 0 : games.size();
        }

        public GameListInfo getGame(int i){
            return games.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            GameViewHolder holder = null;
            if(view == null){
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.item_switch_game, viewGroup, false);
                holder = new GameViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.selectView = view.findViewById(R.id.view_select);
                view.setTag(holder);
            } else {
                holder = (GameViewHolder) view.getTag();
            }
            GameListInfo info = getGame(position);
            // Visibility is set in both branches because a recycled cell may still carry the
            // marker from another position.
            if(info.game_id.equals(currentGameId)){
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
            // Clearing the image first keeps a recycled cell from showing the previous game's icon
            // while ImageLoader fetches the new one asynchronously.
            holder.iconView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(info.icon, holder.iconView);
            return view;
        }
    }

    private class GameViewHolder{
        ImageView iconView;
        View selectView;
    }

    public interface OnGameSelectedListener{
        void onGameSelected(String gameId);
    }
}

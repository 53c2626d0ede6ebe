/*
 * Shows game entries in a list, one row per GameListInfo, with icon and title images, name, online
 * player count, an optional tip and a downloadable nine-patch background. setGames replaces the
 * data and refreshes the list. For the background, getView derives a cache file path from the URL.
 * If that file exists it is decoded at once; otherwise a placeholder is shown and DownloadManager
 * fetches the file, and GameIconCallback decodes it when the download is done. The background
 * view's tag holds the expected path, so loadNinePatch applies a decoded image only to a row still
 * bound to that path.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.download.manager.DownloadManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.util.FileUtils;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter{

    private Context context;

    /**
     * Owned by the adapter; setGames copies into it, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<GameListInfo> games = new ArrayList<>();

    public GameListAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        int pos = i-1;
        if(pos<0){
            return null;
        }
        return games.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.view_game_item,null);
        }

        // The holder is built once per inflated row and reused through the view tag.
        final GameViewHolder viewHolder;
        if(view.getTag() == null){
            viewHolder = new GameViewHolder();
            viewHolder.gameIconView = (ImageView)view.findViewById(R.id.iv_game);
            viewHolder.entryIconView = (ImageView)view.findViewById(R.id.iv_game_entry);
            viewHolder.nameView = (TextView)view.findViewById(R.id.tv_game_name);
            viewHolder.titleView = (ImageView)view.findViewById(R.id.iv_game_title);
            viewHolder.tipView = (TextView)view.findViewById(R.id.tv_game_tip);
            viewHolder.tipIconView = (ImageView)view.findViewById(R.id.iv_game_tip);
            viewHolder.onlineNumView = (TextView)view.findViewById(R.id.tv_game_online_num);
            viewHolder.backgroundView = (ImageView)view.findViewById(R.id.view_bg);
            viewHolder.emptyView = view.findViewById(R.id.empty);
            viewHolder.rankTipView = view.findViewById(R.id.rank_tip);
            viewHolder.cornerView = view.findViewById(R.id.view_corner);
            view.setTag(viewHolder);
        }else{
            viewHolder = (GameViewHolder)view.getTag();
        }
        final GameListInfo info = games.get(i);

        // Only the first row shows the empty view. Every bind sets the visibility again, so a
        // recycled first row does not carry it into other rows.
        if (i == 0){
            viewHolder.emptyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emptyView.setVisibility(View.GONE);
        }

        viewHolder.rankTipView.setVisibility(View.GONE);

        // For the game with id "4", the corner view appears unless a logged-in user has level 10
        // or more; level 9 shows it and level 12 hides it.
        if (info.game_id.equals("4")){
            if (SessionManager.getCurrentUserInfo() != null && SessionManager.getCurrentUserInfo().level >= 10){
                viewHolder.cornerView.setVisibility(View.GONE);
            } else {
                viewHolder.cornerView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.cornerView.setVisibility(View.GONE);
        }


        ImageLoader.getInstance().displayImage(info.icon, viewHolder.gameIconView);
        ImageLoader.getInstance().displayImage(info.title, viewHolder.titleView);

        if(!TextUtils.isEmpty(info.tip)){
            viewHolder.tipView.setVisibility(View.VISIBLE);
            viewHolder.tipView.setText(info.tip);
        }else {

            viewHolder.tipView.setVisibility(View.GONE);
        }


        // Game "3" overrides the tip choice above: with a tip, the text is shown; without one, the
        // animated drawable plays in the icon view instead. Every other game hides the icon.
        if (info.game_id.equals("3")){
            if (!TextUtils.isEmpty(info.tip)){
                viewHolder.tipView.setVisibility(View.VISIBLE);
                viewHolder.tipIconView.setVisibility(View.GONE);

                viewHolder.tipView.setText(info.tip);
            } else {
                viewHolder.tipView.setVisibility(View.GONE);
                viewHolder.tipIconView.setVisibility(View.VISIBLE);

                AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_lmr);
                viewHolder.tipIconView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        } else {
            viewHolder.tipIconView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(info.item_background)){
            // The cache file name is the URL segment after the last slash, so a/b/bg.png gives
            // bg.png, and two URLs ending in the same name share one cached file.
            String fileName = info.item_background.substring(info.item_background.lastIndexOf("/")+1);
            String path = FileUtils.getCacheDir()+ File.separator+fileName;
            // Set before any load starts. A recycled row rebound to another game changes this tag,
            // so a later decode for the old path is dropped.
            viewHolder.backgroundView.setTag(path);
            if (FileUtils.fileExists(path)){
                loadNinePatch(path, viewHolder);
            }else{
                viewHolder.backgroundView.setImageResource(R.drawable.edit_button_bottomone_normal);
                // The placeholder stays until the download completes and the callback decodes the
                // file.
                DownloadManager.getInstance().download(path,info.item_background,new GameIconCallback(viewHolder, path),null);

            }
        }else{
            viewHolder.backgroundView.setTag(null);
            viewHolder.backgroundView.setImageResource(R.drawable.edit_button_bottomone_normal);
        }

        viewHolder.nameView.setText(info.name);
        // Concatenating with an empty string turns online_players into text for the view.
        viewHolder.onlineNumView.setText(""+info.online_players);



        return view;
    }



    /**
     * Clears and copies the given list, then notifies so the list view rebinds every row.
     */
    public void setGames(List<GameListInfo> list){
        games.clear();
        games.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Applies the file only if it decodes, carries a nine-patch chunk and the holder still shows this
     * path. Otherwise it returns and
     * the background keeps what it showed. The view change is posted through DelayedTaskUtils
     * rather than set inline.
     */
    private void loadNinePatch( final String path, final GameViewHolder holder ){
        if(TextUtils.isEmpty(path)){
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        final NinePatchDrawable drawable;
        if(bitmap != null && NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
            drawable= new NinePatchDrawable(this.context.getResources(), bitmap, bitmap.getNinePatchChunk(),
                    new Rect(), null);
        }else{
            return;
        }
        DelayedTaskUtils.post(new Runnable() {
            @Override
            public void run() {

                if (path.equals(holder.backgroundView.getTag())) {
                    holder.backgroundView.setImageDrawable(drawable);
                }
            }
        });
    }


    /**
     * Holds the holder and path of the row that started the download; the path check in
     * loadNinePatch keeps the result off a row that has since been rebound.
     */
    public class GameIconCallback implements RequestCallback{

        private GameViewHolder holder;

        private String path;

        public GameIconCallback(GameViewHolder holder, String path){
            this.holder = holder;
            this.path = path;
        }

        @Override
        public void onRequestDone(CostBaseResult ret) {
            loadNinePatch(path, holder);
        }

        /**
         * Nothing is done on failure, so the placeholder set in getView remains.
         */
        @Override
        public void onRequestError(CostBaseResult ret) {

        }
    }

    class GameViewHolder{
        ImageView gameIconView;
        ImageView entryIconView;
        ImageView backgroundView;
        ImageView titleView;
        TextView tipView;
        ImageView tipIconView;
        TextView nameView;
        TextView onlineNumView;
        View emptyView;
        View rankTipView;
        View cornerView;
    }

}

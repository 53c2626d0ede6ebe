/*
 * Supplies banner pages to a view pager by inflating one layout per page and keeping the image
 * view of the page built last in currentView. Page 0 gets a fixed height and a bundled
 * illustration, and its background is hidden. Pages 1 and 2 keep their image views as avatar
 * slots. After each page is built, loadAvatars loads images from firstUrl and secondUrl into
 * whichever slots are set. getCount reports count, which starts at 1.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ViewVisibilityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameBannerPagerAdapter extends PagerAdapter {

    private String firstUrl;

    private String secondUrl;

    private Context context;

    private int count=1;

    /**
     * Pixel height applied to the page 0 image view before the page is added to the container.
     */
    int bannerHeight;

    public GameBannerPagerAdapter(Context context, int bannerHeight){
        this.context = context;
        this.bannerHeight = bannerHeight;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * Pages are keyed by their root view, which instantiateItem both adds to the container and
     * returns.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Called after every page creation, so a slot filled earlier is loaded again each time another
     * page is built.
     */
    private void loadAvatars(){
        if(firstAvatar != null) {
            ImageLoader.getInstance().displayImage(
                    ImageUrlBuilder.buildUrl(firstUrl, "avatar"),
                    firstAvatar
            );
        }
        if(secondAvatar != null) {
            ImageLoader.getInstance().displayImage(
                    ImageUrlBuilder.buildUrl(secondUrl, "avatar"),
                    secondAvatar
            );
        }
    }

    ImageView currentView;
    ImageView firstAvatar;
    ImageView secondAvatar;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_game_home_banner,container,false);
        currentView = (ImageView)view.findViewById(R.id.iv_avatar);
        View bg = view.findViewById(R.id.iv_bg);
        if(position==0){
            currentView.getLayoutParams().height = bannerHeight;
            currentView.setImageResource(R.drawable.edit_bj_illustration);
            ViewVisibilityUtils.hide(bg);
        }
        if(position==1){
            firstAvatar = currentView;
        }
        if(position==2){
            secondAvatar = currentView;

        }
        loadAvatars();
        container.addView(view);
        return view;
    }


    /**
     * Returns the image view of the page instantiated most recently, which is not necessarily the
     * page on screen.
     */
    public ImageView getCurrentView() {
        return currentView;
    }
}

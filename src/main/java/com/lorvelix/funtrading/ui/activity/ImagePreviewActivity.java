/*
 * Shows one or more images as full-screen swipeable pages, with an optional delete action. Paths
 * or URLs come from the intent, either as a string list or as chat pages. They feed a
 * PreviewPagerAdapter that shares the same list object, so removing an entry removes its page. The
 * title shows the one-based page number and the total count. Leaving by the back key or the exit
 * button, or by deleting the last image, returns the remaining list as "imgs" with RESULT_OK.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.entity.FinalPage;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.phoneview.HackyViewPager;
import com.lorvelix.funtrading.ui.view.phoneview.PhotoView;
import com.lorvelix.funtrading.ui.view.phoneview.PhotoViewAttacher;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePreviewActivity extends QDActivity implements View.OnClickListener {
    private View navBar;
    private View deleteButton;
    private TextView titleView;
    private HackyViewPager viewPager;
    private int currentPos;
    /**
     * Defaults to true when the string-list extra comes without "enable_delete"; it is forced
     * false for chat pages.
     */
    private boolean deleteEnabled;
    private boolean[] selected;
    private Dialog dialog;

    // 显示列表
    private List<String> images = new ArrayList<String>();
    /**
     * Kept in step with images by index; this is the list that gets returned and that the title
     * counts.
     */
    private List<String> remainingImages = new ArrayList<String>();

    private PreviewPagerAdapter adapter;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateTitle(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float v, float v2) {
        }
    };

    /**
     * Shows one image, without delete.
     */
    public static void start(Context context, String url) {
        // Wraps the single URL in a one-element list because the activity reads only the "imgs"
        // list extra; delete is turned off for this entry.
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("imgs", new ArrayList<>(Collections.singletonList(url)));
        intent.putExtra("enable_delete", false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_preview);

        mTintManager.setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();
        initViews();
        initData();
        // Runs after initData, because deleteEnabled is known only once the intent has been read.
        deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        navBar = findViewById(R.id.fl_nav_bar);
        deleteButton = findViewById(R.id.btn_delete);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_exit).setOnClickListener(this);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        deleteButton.setOnClickListener(this);
    }

    private void initData() {

        currentPos = getIntent().getIntExtra("current_pos", 0);
        images = getIntent().getStringArrayListExtra("imgs");
        deleteEnabled = getIntent().getBooleanExtra("enable_delete", true);
        // A missing "imgs" list means the caller sent FinalPage items instead; each page
        // contributes its url, or its thumbUrl when url is empty, and "position" replaces
        // current_pos.
        if (images == null) {
            // The chat opens its image messages as pages ("images", "position"), to view only.
            images = new ArrayList<>();
            ArrayList<FinalPage> pages = getIntent().getParcelableArrayListExtra("images");
            for (FinalPage page : pages) {
                images.add(TextUtils.isEmpty(page.url) ? page.thumbUrl : page.url);
            }
            currentPos = getIntent().getIntExtra("position", 0);
            deleteEnabled = false;
        }
        // remainingImages becomes a separate list with the same entries, so both can be shrunk at
        // the same index later.
        remainingImages.addAll(images);
        selected = new boolean[images.size()];
        for (int i = 0; i < images.size(); i++) {
            selected[i] = true;
        }

        viewPager.setOnPageChangeListener(pageListener);
        adapter = new PreviewPagerAdapter(images);
        viewPager.setAdapter(adapter);

        // The title is set directly because setCurrentItem may not fire onPageSelected for the
        // initial page, for example position 0.
        updateTitle(currentPos);
        viewPager.setCurrentItem(currentPos);
    }

    /**
     * Shows the one-based page number over the remaining count: page index 2 of 5 images reads "3
     * / 5".
     */
    private void updateTitle(int currentPos) {
        titleView.setText(String.valueOf(currentPos + 1) + " / " + remainingImages.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held key does not trigger repeatedly; the
        // result is set before leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_exit:
                finishWithResult();
                finish();
                break;
            case R.id.btn_delete:
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.str_delete));
                list.add(getResources().getString(R.string.str_cancel));
                // Builds a two-item list dialog, delete first and cancel second; the item whose id
                // is 0 confirms deletion.
                dialog = DialogUtils.generateListDialog(this, list, getString(R.string.str_delete_photo), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (dialog != null)
                            dialog.dismiss();
                        if (id == 0) {
                            deleteCurrentImage();
                            // The title is recomputed from the pager's current page after the list
                            // has shrunk.
                            updateTitle(viewPager.getCurrentItem());
                        }
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the shown page from both lists at the same index; because the adapter holds the
     * images list itself, its count drops too. Clearing the pager's views, together with
     * POSITION_NONE from getItemPosition, forces every page to be rebuilt on notifyDataSetChanged.
     */
    private void deleteCurrentImage() {
        int current = viewPager.getCurrentItem();
        images.remove(current);
        remainingImages.remove(current);
        viewPager.removeAllViews();
        adapter.removeCachedView(current);
        adapter.notifyDataSetChanged();
        // After the last image is removed, the activity finishes with an empty list; the success
        // toast below still shows.
        if (images.size() == 0) {
            finishWithResult();
        }
        ToastUtils.showSuccess(this, getString(R.string.str_successfully_delete), Toast.LENGTH_SHORT);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The cast holds because remainingImages is created as an ArrayList, which
        // putStringArrayListExtra requires.
        intent.putStringArrayListExtra("imgs", (ArrayList<String>) remainingImages);
        setResult(RESULT_OK, intent);
        finish();
        // Replaces the default close animation with the bottom slide-out.
        overridePendingTransition(0, R.anim.ani_bottom_out);
    }

    class PreviewPagerAdapter extends PagerAdapter {
        private List<String> paths = new ArrayList<String>();
        private ArrayList<ImageView> cachedViews = new ArrayList<ImageView>();
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list rather than a copy, which is how deletions in the activity reach
         * this adapter.
         */
        public PreviewPagerAdapter(List<String> paths) {
            this.paths = paths;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so notifyDataSetChanged recreates all pages instead of
            // keeping stale ones after a deletion.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image_normal, container, false);
            PhotoView img = (PhotoView) imageLayout.findViewById(R.id.image);
            img.setOnPhotoTapListener(photoTapListener);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = paths.get(position);
            if (path.startsWith("/"))
                path = "file://" + path;
            loadImage(path, img);
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        public void removeCachedView(int position) {
            // Removes an entry only when the position lies inside the list, so an out-of-range
            // index is ignored.
            if (position + 1 <= cachedViews.size()) {
                cachedViews.remove(position);
            }
        }


    }

    private void loadImage(String imgUrl, final PhotoView img) {
        ImageLoader.getInstance().displayImage(imgUrl, img, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String imageUri, final View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                // The failure callback posts to the UI thread before showing the toast.
                ImagePreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(view.getContext(), getString(R.string.str_loading_failed), Toast.LENGTH_SHORT);
                    }
                });

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

}

/*
 * setAdapter makes one page per pageItemCount emojis from EmojiHelper's count, and createPage
 * builds each page as a 7-column GridView of emoji TextViews followed by a delete ImageView. Taps
 * go from the grid's item listener to the OnEmoGridViewItemClick held by this view, which is read
 * at tap time, so it can be set before or after setAdapter. The page count is fixed when
 * setAdapter runs but cells read pageItemCount when drawn, so it has to stay unchanged after
 * setAdapter.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.funtrading.ui.tools.EmojiHelper;

/**
 * Emoji keyboard: pages of pageItemCount emojis, each page ending with a delete cell. A tap
 * reports (position, page): position counts emojis over all pages, so an emoji cell gives its
 * index in EmojiHelper's list and the delete cell gives the position just past the page's emojis.
 */
public class EmoGridView extends ViewPager {

    /**
     * Public and static, so a change affects every EmoGridView.
     */
    public static int pageItemCount = 20;
    private static final int COLUMNS = 7;

    /**
     * May be null, and taps are then ignored.
     */
    private OnEmoGridViewItemClick itemClickListener;

    public EmoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick listener) {
        itemClickListener = listener;
    }

    public void setAdapter() {
        final int count = EmojiHelper.getInstance(getContext()).getEmojiCount();
        // Rounds up: 45 emojis at 20 per page give (45 + 19) / 20 = 3 pages, the last holding 5;
        // zero emojis give 0 pages.
        final int pages = (count + pageItemCount - 1) / pageItemCount;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                // The last page gets only the remainder; page 2 of 45 emojis gets min(20, 45 - 40)
                // = 5 emoji cells, plus the delete cell.
                GridView grid = createPage(page, Math.min(pageItemCount, count - page * pageItemCount));
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are rebuilt on every instantiate, so a removed grid is simply dropped.
                container.removeView((View) object);
            }
        });
    }

    private GridView createPage(final int page, final int emojiCount) {
        GridView grid = new GridView(getContext());
        grid.setId(android.R.id.list);
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra cell is delete, placed right after the page's last emoji.
                return emojiCount + 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A 40 dp row height converted to pixels for this display.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                // convertView is never reused; each call builds a new cell.
                View cell;
                if (position == emojiCount) {
                    ImageView delete = new ImageView(getContext());
                    delete.setImageResource(android.R.drawable.ic_input_delete);
                    delete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    cell = delete;
                } else {
                    TextView emoji = new TextView(getContext());
                    emoji.setGravity(Gravity.CENTER);
                    emoji.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    EmojiHelper helper = EmojiHelper.getInstance(getContext());
                    // Page 1, position 3 at 20 per page reads emoji 23 from EmojiHelper's list;
                    // the pixel text size is passed so the span matches the 24 dp text.
                    emoji.setText(helper.getEmojiSpan(helper.emojis.get(page * pageItemCount + position).tag, emoji.getTextSize()));
                    cell = emoji;
                }
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The delete cell uses the same formula: on page 2 of 45 emojis it sits at
                    // position 5 and is reported as 45, one past the last emoji index.
                    itemClickListener.onItemClick(page * pageItemCount + position, page);
                }
            }
        });
        return grid;
    }

    public interface OnEmoGridViewItemClick {
        void onItemClick(int position, int page);
    }
}

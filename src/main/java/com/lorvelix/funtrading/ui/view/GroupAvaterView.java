package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.List;

/**
 * Group avatar made of the first members' avatars: one fills the view, two or more are laid out
 * in a 2x2 grid. The int arguments are the gap in pixels between the tiles.
 */
public class GroupAvaterView extends ViewGroup {

    private static final int MAX_TILES = 4;
    private int gap;

    public GroupAvaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the group from GroupCache; a recycled view that was rebound meanwhile ignores the
     * late answer.
     */
    public void bindGroup(final long groupId, final int gap) {
        setTag(groupId);
        GroupCache.getGroup(groupId, new GroupCache.ResultCallback<Group>() {
            @Override
            public void onGet(Group group) {
                if (group != null && Long.valueOf(groupId).equals(getTag())) {
                    setMembers(group.members, gap);
                }
            }

            @Override
            public void onFail(String err) {
                if (Long.valueOf(groupId).equals(getTag())) {
                    setMembers(null, gap);
                }
            }
        });
    }

    public void setMembers(List<GroupMember> members, int gap) {
        this.gap = gap;
        removeAllViews();
        if (members == null) {
            return;
        }
        int count = Math.min(members.size(), MAX_TILES);
        for (int i = 0; i < count; i++) {
            ImageView tile = new ImageView(getContext());
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(tile);
            AvatarLoader.displayAvatar(tile, members.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int tile = tileSize();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(tile, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tile, MeasureSpec.EXACTLY));
        }
    }

    private int tileSize() {
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        return getChildCount() <= 1 ? size : (size - gap) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tile = tileSize();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // With three tiles the first one is centred on the top row.
            int col = count == 3 && i == 0 ? -1 : (count == 3 ? i - 1 : i) % 2;
            int row = count == 3 ? (i == 0 ? 0 : 1) : i / 2;
            int left = col < 0 ? (tile + gap) / 2 : col * (tile + gap);
            int top = count <= 1 ? 0 : row * (tile + gap);
            getChildAt(i).layout(left, top, left + tile, top + tile);
        }
    }
}

/*
 * Base for chat screens: it supplies row spacing and a vertical layout manager whose scrolling can
 * be blocked, and it requires subclasses to resend a failed message.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.DisplayUtils;

public abstract class BaseChatActivity extends QDActivity {

    /**
     * Sets top spacing by view type: 20dp for type 1 and 15dp for any other type. Only the last
     * item gets 30dp of bottom spacing. Rows whose adapter position is negative are skipped.
     */
    public class MessageItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) < 0) {
                return;
            }
            int itemType = parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view));
            switch (itemType) {
                case 1:
                    outRect.top = DisplayUtils.dip2px(BaseChatActivity.this, 20);
                    break;
                default:
                    outRect.top = DisplayUtils.dip2px(BaseChatActivity.this, 15);
                    break;
            }
            // extra space below the last item
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = DisplayUtils.dip2px(BaseChatActivity.this, 30);
            } else {
                outRect.bottom = 0;
            }
        }
    }


    /** Sends a failed message again (a tap on its fail mark). */
    public abstract <T extends QdBaseMsg> void resendMessage(T msg);

    public static class ScrollableLinearLayoutManager extends LinearLayoutManager {

        /**
         * canScrollVertically combines this flag with the base answer with a logical AND, so false
         * refuses vertical scrolling even when the base manager would allow it.
         */
        private boolean scrollEnabled = true;

        public ScrollableLinearLayoutManager(Context context) {
            super(context);
        }
        @Override
        public boolean canScrollVertically() {
            return super.canScrollVertically() && scrollEnabled;
        }

    }

}

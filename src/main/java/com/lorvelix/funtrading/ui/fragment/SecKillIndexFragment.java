/*
 * Shows a ware list with a live countdown on each visible item. setupList installs an IndexAdapter
 * in mode 2 and loads wares with 3. Refresh repeats that load, and load-more repeats it with its
 * flag set to true. Becoming visible starts a once-per-second handler loop that redraws each
 * on-screen item's remaining time. Becoming invisible lets the loop stop after its next tick.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvelix.engine.SyncTime;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.IndexAdapter;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.funtrading.ui.view.TimeView;
import com.lorvelix.util.TimeFormatter;

public class SecKillIndexFragment extends BaseIndexFragment {

    /**
     * Checked at the end of each tick to decide whether to schedule the next one. The loop itself
     * starts only when setCountDown(true) posts the first message.
     */
    private boolean countingDown = true;

    public static SecKillIndexFragment newInstance() {
        SecKillIndexFragment fragment = new SecKillIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The group is stored under extra_group as a Serializable, so Group must stay serializable.
     */
    public static SecKillIndexFragment newInstanceWithGroup(Group group) {
        SecKillIndexFragment fragment = new SecKillIndexFragment();

        Bundle args = new Bundle();
        args.putSerializable("extra_group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupList() {
        super.setupList();

        adapter = new IndexAdapter(getContext(), 2);
        recyclerView.setAdapter(adapter);
        loadWares(3, false);

    }

    @Override
    public void onLoadMore() {
        loadWares(3, true);
    }

    @Override
    public void onRefresh() {
        loadWares(3, false);
    }


    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        setCountDown(true);
    }

    @Override
    protected void onFragmentInvisible() {
        super.onFragmentInvisible();
        setCountDown(false);
    }

    private void setCountDown(boolean countDown) {
        // Setting false removes no messages. A tick already queued still runs once and redraws,
        // then stops rescheduling.
        countingDown = countDown;
        if (countDown) {
            // keep a single ticking loop
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessage(0);
        }

    }

    // Refreshes the countdown of every visible item once a second while countingDown is set
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only attached children are visited, so items scrolled off screen are not computed.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int position = recyclerView.getChildAdapterPosition(child);

                WareInfo wareInfo = adapter.getItem(position);
                View tvCountDown = child.findViewById(R.id.tv_count_down);
                if (wareInfo != null && tvCountDown != null) {
                    // Remaining time is the expiry minus SyncTime's clock, clamped at zero. An
                    // expiry 90000 ms away shows 90 seconds, and one already passed shows 0.
                    long timeLeft = TimeFormatter.toMillis(wareInfo.expire_time) - SyncTime.currentTime();
                    ((TimeView) tvCountDown).setPrefixText("距结束 ");
                    ((TimeView) tvCountDown).calculateTime(timeLeft > 0 ? timeLeft : 0, false);
                }

            }

            if (countingDown) {
                refreshHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };


}

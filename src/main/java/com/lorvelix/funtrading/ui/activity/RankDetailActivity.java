/*
 * Shows one leaderboard chosen by an integer type passed in the launch intent. start() puts the
 * type into the intent; onCreate tints the status bar, inflates the layout and calls initViews.
 * initViews reads the type back, sets the header images and the current user's avatar and name,
 * then adds a matching fragment into main_content. A type of 0, which is also the value when the
 * extra is missing, shows a toast and finishes before any fragment is added. Only for type 4 does
 * the fragment report the user's position, through rankListener into tvRank.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.fragment.BaseRankingListFragment;
import com.lorvelix.funtrading.ui.fragment.NewRankProFragment;
import com.lorvelix.funtrading.ui.fragment.RankCharmFragment;
import com.lorvelix.funtrading.ui.fragment.RankGoldFragment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.utils.image.AvatarLoader;

public class RankDetailActivity extends QDActivity {
    /**
     * Intent extra key for the leaderboard type; start() writes it and initViews() reads it.
     */
    public static String EXTRA_TYPE = "extra_type";

    private TextView tvName, tvRank;
    private FrameLayout mainContent;
    private ImageView ivAvatar, ivIconWord, ivTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_rank_detail);
        initViews();
    }


    /**
     * One listener serves both clickable views: the avatar opens the current user's profile by
     * their jid, and the left toolbar icon closes the screen; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                    ProfileActivity.start(RankDetailActivity.this, null, SessionManager.getCurrentUserInfo().jid);
                    break;
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };


    private void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText("排行榜");
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        ivTitle = (ImageView) findViewById(R.id.iv_title);
        ivIconWord = (ImageView) findViewById(R.id.iv_icon_word);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(clickListener);
        // Avatar and name always come from the session's current user, so the header shows the
        // viewer rather than an entry of the list.
        AvatarLoader.load(ivAvatar, SessionManager.getCurrentUserInfo());
        tvName = (TextView) findViewById(R.id.tv_name);
        SessionManager.getCurrentUserInfo().displayName(tvName);
        tvRank = (TextView) findViewById(R.id.tv_rank);
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        // A missing extra yields 0, which the switch below treats as an error.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        Bundle args = new Bundle();
        switch (type) {
            case 0:
                // Returning here skips the transaction, so no fragment is added to an activity
                // that is already finishing.
                showToast("数据错误，即将关闭页面");
                finish();
                return;
            case 1:
                fragment = new RankCharmFragment();
                // The lazy-load flag is passed under a literal key, not a constant from the
                // fragment class, so a rename on either side must be matched by hand.
                args.putBoolean("intent_boolean_lazyLoad", true);
                fragment.setArguments(args);
                ivTitle.setImageResource(R.drawable.ranking_bigtitle_meili);
                ivIconWord.setImageResource(R.drawable.ranking_word_meili);
                break;
            case 2:
                fragment = new RankGoldFragment();
                // The gold list gets ARG_TYPE 2, the same number as this case.
                args.putInt(BaseRankingListFragment.ARG_TYPE, 2);
                args.putBoolean("intent_boolean_lazyLoad", true);
                fragment.setArguments(args);
                ivTitle.setImageResource(R.drawable.ranking_bigtitle_caifu);
                ivIconWord.setImageResource(R.drawable.ranking_word_caifu);
                break;
            case 3:
                ivTitle.setImageResource(R.drawable.ranking_bigtitle_zhiye);
                ivIconWord.setImageResource(R.drawable.ranking_word_zhiye);
                // This fragment is created without an arguments bundle.
                fragment = new NewRankProFragment();
                break;
            case 4:
                ivTitle.setImageResource(R.drawable.ranking_bigtitle_paiwei);
                ivIconWord.setImageResource(R.drawable.ranking_word_paiwei);
                fragment = new BaseRankingListFragment();
                args.putInt(BaseRankingListFragment.ARG_TYPE, 4);
                args.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
                fragment.setArguments(args);
                ((BaseRankingListFragment) fragment).setOnTopChangeListener(rankListener);
                break;
            default:
                break;
        }
        transaction.add(R.id.main_content, fragment);
        transaction.commit();
    }


    /**
     * Maps the reported position to label text: -1 clears it, 0 shows the not-ranked text, and any
     * other value, such as 3, gives 排位榜：第3名.
     */
    private BaseRankingListFragment.OnTopChangeListener rankListener = new BaseRankingListFragment.OnTopChangeListener() {
        @Override
        public void onTopChanged(int topNumber) {
            if (-1 == topNumber)
                setRankText("");
            else if (0 == topNumber)
                setRankText("排位榜：未上榜");
            else
                setRankText("排位榜：第" + topNumber + "名");
        }
    };

    /**
     * Ignores the text when tvRank has not been bound yet.
     */
    public void setRankText(String text) {
        if (tvRank != null) {
            tvRank.setText(text);
        }
    }


    /**
     * Entry point for other screens: types 1 to 4 pick a list, and 0 closes the screen at once
     * with a toast.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RankDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }
}

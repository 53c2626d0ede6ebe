/*
 * Two-level goods-category picker that returns its choice through setResult under "category_data".
 * Started without a child list (level 1), it loads all channels and splits them into top-level
 * ones (parentChannelId "0") and child lists keyed by parent id. Tapping a top-level entry that
 * has children starts another instance with that child list and a title (level 2), using request
 * code 601. The child picked there comes back as a one-element array, and level 1 returns it
 * paired with the remembered parent as {child, parent}. Tapping a top-level entry with no children
 * returns that entry alone. The exit animation depends on level: level 1 slides down, level 2
 * slides back to the right.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.CategoryAdapter;
import com.lorvelix.funtrading.ui.view.BaseStubLinearLayout;
import com.lorvelix.network.http.data.GroupWareRequest;
import com.lorvelix.network.http.data.result.WareChannelInfo;
import com.lorvelix.network.http.data.result.WareChannelsResult;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseCategoryActivity extends QDActivity implements View.OnClickListener {
    @AndroidView(R.id.iv_left)
    private ImageView leftIcon;

    @AndroidView(R.id.tv_title)
    private TextView titleView;

    @AndroidView(R.id.recyclerview_category)
    private RecyclerView categoryList;

    private CategoryAdapter categoryAdapter;

    /**
     * This same list object is handed to the adapter. It is filled from the network at level 1 or
     * from the intent extra at level 2.
     */
    private ArrayList<WareChannelInfo> topCategories = new ArrayList<WareChannelInfo>();
    /**
     * Child channels keyed by parent channelId. Each top-level id gets a list, possibly empty. At
     * level 2 the map stays empty.
     */
    private Map<String, ArrayList<WareChannelInfo>> childCategories = new HashMap<String, ArrayList<WareChannelInfo>>();

    /**
     * Top-level entry the user drilled into, kept so the child returned to onActivityResult can be
     * paired with it.
     */
    private WareChannelInfo selectedCategory;
    /**
     * 0 until onCreate decides, 1 for the network-loaded root list, 2 for a child list passed in
     * the intent. It selects the exit animation.
     */
    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_category);

        AndroidAutowire.autowire(this, ChooseCategoryActivity.class);

        leftIcon.setImageResource(R.drawable.global_nav_btn_close_selector);
        leftIcon.setOnClickListener(this);
        titleView.setText(R.string.select_goods_category);

        categoryAdapter = new CategoryAdapter(this, topCategories);
        categoryAdapter.setOnItemClickListener(new BaseStubLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                WareChannelInfo info = (WareChannelInfo) item;

                // Short-circuit order matters: child rows fail the first test, so the map is only
                // looked up for top-level rows, which always have an entry once loaded.
                if (info.parentChannelId.equals("0") && childCategories.get(info.channelId).size() > 0) {
                    selectedCategory = info;
                    Intent intent = new Intent(ChooseCategoryActivity.this, ChooseCategoryActivity.class);
                    intent.putExtra("extra_title", info.name);
                    // This key, spelling included, must match the one read below to detect level
                    // 2.
                    intent.putExtra("extra_category_lsit", childCategories.get(info.channelId));
                    startActivityForResult(intent, 601);
                    overridePendingTransition(R.anim.ani_right_in, R.anim.ani_left_out);
                } else {
                    Intent intent = new Intent();
                    // Always an array. It has one element from here and two ({child, parent}) from
                    // onActivityResult.
                    WareChannelInfo[] infos = {info};
                    intent.putExtra("category_data", infos);

                    setResult(RESULT_OK, intent);
                    finish();
                    // Level 1 slides down off the screen, and a child list slides back to the
                    // right.
                    if (level == 1) {
                        overridePendingTransition(0, R.anim.ani_bottom_out);
                    } else {
                        overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
                    }
                }
            }
        });

        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(this));

        categoryAdapter.notifyDataSetChanged();

        // Present when this instance was started by the drill-down above; it then shows that list
        // without loading.
        ArrayList<WareChannelInfo> leafCategories = (ArrayList<WareChannelInfo>) getIntent().getSerializableExtra("extra_category_lsit");
        if (leafCategories != null) {
            topCategories.addAll(leafCategories);
            categoryAdapter.notifyDataSetChanged();
            level = 2;
            leftIcon.setImageResource(R.drawable.global_nav_btn_back_selector);
        } else {
            // Asynchronous; the adapter is refilled when the callback arrives.
            loadCategories();
            level = 1;
            leftIcon.setImageResource(R.drawable.global_nav_btn_close_selector);
        }

        // Overrides the default title with the parent's name when one was passed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_title"))) {
            titleView.setText(getIntent().getStringExtra("extra_title"));
        }
    }

    private void loadCategories() {
        GroupWareRequest request = new GroupWareRequest();
        request.getWareChannels(new NetCallback() {
            @Override
            public void onFailed(Object errorMessage) {
                showLoadError((String) errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                onCategoriesLoaded((WareChannelsResult) data);
            }

            public void onCategoriesLoaded(WareChannelsResult wareChannelsResult) {
                // Example: [A(parent "0"), B(parent A), C(parent X)] gives topCategories [A] and
                // childCategories {A:[B], X:[C]}.
                if (wareChannelsResult != null && wareChannelsResult.list != null) {
                    for (WareChannelInfo info: wareChannelsResult.list) {
                        if (info.parentChannelId.equals("0")) {
                            topCategories.add(info);
                            // Keeps a list already created by a child that appeared before its
                            // parent.
                            if (!childCategories.containsKey(info.channelId)) {
                                childCategories.put(info.channelId, new ArrayList<WareChannelInfo>());
                            }
                        } else {
                            if (!childCategories.containsKey(info.parentChannelId)) {
                                childCategories.put(info.parentChannelId, new ArrayList<WareChannelInfo>());
                            }
                            childCategories.get(info.parentChannelId).add(info);
                        }
                    }

                    // Adapter updates go through the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            categoryAdapter.setList(topCategories);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // A null result or list is treated like a network failure.
                    showLoadError("wareChannelsResult == null");
                }
            }

            public void showLoadError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a fixed message whatever error text was passed.
                        showToast("获取商品分类列表失败" + "");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();

                if (level == 1) {
                    overridePendingTransition(0, R.anim.ani_bottom_out);
                } else {
                    overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The back key uses the same level-based exit animation as the close icon.
        if (level == 1) {
            overridePendingTransition(0, R.anim.ani_bottom_out);
        } else {
            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only reacts to the drill-down request; a cancelled child leaves this list open.
        if (requestCode == 601 && resultCode == RESULT_OK) {
            Object[] infos = (Object[]) data.getSerializableExtra("category_data");
            if (infos == null) {
                infos = new Object[]{};
            }

            // Cast element by element into a typed array.
            WareChannelInfo[] categories = new WareChannelInfo[infos.length];
            for (int i = 0; i < infos.length; ++i) {
                categories[i] = (WareChannelInfo) infos[i];
            }

            // Example: child B chosen under A returns {B, A}. Without a child or a remembered
            // parent, nothing is returned and this screen stays open.
            if (categories != null && categories.length > 0 && selectedCategory != null) {
                WareChannelInfo[] fullInfo = {categories[0], selectedCategory};
                Intent resultData = new Intent();
                resultData.putExtra("category_data", fullInfo);

                setResult(RESULT_OK, resultData);
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
            }
        }
    }
}

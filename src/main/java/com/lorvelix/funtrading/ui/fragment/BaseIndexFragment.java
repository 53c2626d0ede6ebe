/*
 * Loads and caches pages of wares for a home index screen, kept in three stores: groupWares for a
 * group or tab 4, companyPages keyed by company id for tab 5, and otherWares for every other tab.
 * loadWares resets or advances the page counter of the chosen store. It then requests through
 * GroupWareRequest when a group came in the arguments, or through WareIndexManager for the current
 * tab. The callbacks append the results, advance the counter after a load-more, and update the
 * adapter. The loading flag lets one request run at a time, and showCachedWares redisplays a store
 * without a request.
 */
package com.lorvelix.funtrading.ui.fragment;

import com.lorvelix.common.util.UserPreferences;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.WareIndexManager;
import com.lorvelix.funtrading.adapter.IndexAdapter;
import com.lorvelix.network.http.data.GroupWareRequest;
import com.lorvelix.network.http.data.result.BannerInfo;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupWareResult;
import com.lorvelix.network.http.data.result.HomeIndexInfo;
import com.lorvelix.network.http.data.result.WareBuildResult;
import com.lorvelix.network.http.data.result.WareCompanyResult;
import com.lorvelix.network.http.data.result.WareInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基类
 */
public abstract class BaseIndexFragment extends BaseFragment {
    String tag = BaseIndexFragment.class.getSimpleName();
    /**
     * Read from the "extra_group" argument. When it is non-null, every loadWares goes to the group
     * request and the current tab is ignored.
     */
    public Group group;  //群组Tag
    public IndexAdapter adapter;
    /**
     * Shared by the group path and tab 4. Both clear it, fill it and advance groupPage.
     */
    public ArrayList<WareInfo> groupWares = new ArrayList<>();
    public ArrayList<WareInfo> otherWares = new ArrayList<>();
    /**
     * One page counter, list and banner per tab-5 company id. loadWares creates the entry before
     * the request, and the callback looks it up by the company id in the reply.
     */
    public HashMap<Integer, HomeIndexInfo> companyPages = new HashMap<>();

    /**
     * Set by loadWares and cleared in each callback. While it is set, further loadWares calls are
     * dropped, not queued.
     */
    private boolean loading;
    /**
     * Next page to fetch on a load-more. A fresh load resets it to 1, and a load-more that finds
     * it at 1 moves it to 2, because page 1 was already fetched.
     */
    public int groupPage;
    public int warePage;

    public BaseIndexFragment() {
        groupPage = 1;
        warePage = 1;
    }

    /**
     * Loads the wares of the group, or else of the current tab.
     */
    public void loadWares(int page, boolean isLoadMore) {
        if (loading) return;
        loading = true;
        if (group != null) {
            loadGroupWares(page, isLoadMore);
        } else {
            // Tabs 4 and 5 have their own stores; every other index shares otherWares and
            // warePage.
            int index = WareIndexManager.getInstance().getCurrentTab();
            int compangId = 0;
            // new request page
            if (index == 4) {
                // Example: a refresh sets groupPage to 1 and fetches page 1. The first load-more
                // lifts it to 2, the reply then makes it 3, and the next load-more requests page
                // 3.
                if (!isLoadMore) {
                    groupPage = 1;
                    groupWares.clear();
                } else {
                    if (groupPage == 1) {
                        groupPage = 2;
                    }
                }
            } else if (index == 5) {
                // This company id must match the company id in the reply for the screen to be
                // updated later.
                compangId = UserPreferences.getInstance().getInt("home_tab_company_id_selected");
                if (companyPages.containsKey(compangId)) {
                    if (!isLoadMore) {
                        companyPages.get(compangId).page = 1;
                        companyPages.get(compangId).list.clear();
                    } else {
                        if (companyPages.get(compangId).page == 1) {
                            companyPages.get(compangId).page = 2;
                        }
                    }
                } else {
                    // A company seen for the first time starts at page 1 even on a load-more, so
                    // its first request always fetches page 1.
                    HomeIndexInfo info = new HomeIndexInfo();
                    info.page = 1;
                    info.list = new ArrayList<>();
                    companyPages.put(compangId, info);
                }
            } else {
                //other request
                if (!isLoadMore) {
                    warePage = 1;
                    otherWares.clear();
                } else {
                    if (warePage == 1) {
                        warePage = 2;
                    }
                }
            }
            // The page argument travels as the event value. The page number sent is the counter of
            // the store chosen above.
            requestWares(index, compangId, page, index == 4 ? groupPage : index == 5 ? companyPages.get(compangId).page : warePage, isLoadMore);
        }
    }

    /**
     * Keeps groupPage the same way as tab 4 in loadWares, then asks for the group's wares by
     * groupId.
     */
    private void loadGroupWares(int page, final boolean isLoadMore) {
        if (!isLoadMore) {
            groupPage = 1;
            groupWares.clear();
        } else {
            if (groupPage == 1) groupPage = 2;
        }
        GroupWareRequest groupWareRequest = new GroupWareRequest();
        groupWareRequest.getGroupWares(group.groupId, page, groupPage, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onGroupWaresLoaded((GroupWareResult) o);
            }

            // Clears loading and ends the refresh before the checks, so a null or failed reply
            // still frees the next load. Unlike the tab path, it updates the adapter without
            // checking the current tab.
            private void onGroupWaresLoaded(GroupWareResult dataObject) {
                loading = false;
                refreshLayout.onRefreshComplete();
                if (dataObject == null) {
                    return;
                }
                if (!dataObject.isSuccess()) {
                    return;
                }
                if (groupWares.contains(dataObject.list)) {
                    return;
                }
                groupWares.addAll(dataObject.list);
                // A load-more passes only the new page with isLoadMore set; a fresh load passes
                // the whole store.
                adapter.setWares(isLoadMore ? (ArrayList<WareInfo>) dataObject.list : groupWares, 4, isLoadMore);
                if (isLoadMore) {
                    groupPage = groupPage + 1;
                }
            }
        });
    }

    /**
     * @param companyId   tab5 company_id
     */
    public void requestWares(final int index, final int companyId, int event, final int page, final boolean isLoadMore) {
        WareIndexManager.getInstance().requestWares(index, companyId, event, page, new NetCallback() {
            @Override
            public void onSuccess(Object o) {
                onWaresLoaded((BaseWareResult) o);
            }

            private void onWaresLoaded(BaseWareResult wareResult) {
                loading = false;
                if (wareResult == null) {
                    refreshLayout.onRefreshComplete();
                    return;
                }
                if (!wareResult.isSuccess()) {
                    refreshLayout.onRefreshComplete();
                    return;
                }
                // Build results go to groupWares, but the adapter is touched only while tab 4 is
                // still selected.
                if (wareResult instanceof WareBuildResult) {
                    groupWares.addAll(wareResult.list);
                    if (WareIndexManager.getInstance().getCurrentTab() == 4) {
                        adapter.setWares(isLoadMore ? (ArrayList<WareInfo>) wareResult.list : groupWares, index, isLoadMore);
                    }
                    if (isLoadMore) {
                        groupPage = groupPage + 1;
                    }
                } else if (wareResult instanceof WareCompanyResult) {
                    WareCompanyResult companyResult = (WareCompanyResult) wareResult;
                    // The entry for this id must already exist; loadWares puts it in companyPages
                    // before sending the request.
                    int id = companyResult.company_info.company_id;
                    companyPages.get(id).list.addAll(companyResult.list);
                    if (isLoadMore) {
                        companyPages.get(id).page = companyPages.get(id).page + 1;
                    } else {
                        // The banner is chosen only on a fresh load; a load-more keeps the banner
                        // found earlier.
                        if (companyResult.act_list != null && companyResult.act_list.size() > 0) {
                            // first banner of ad type 1
                            for (BannerInfo info : companyResult.act_list) {
                                if (info.ad_type == 1) {
                                    companyPages.get(id).bannerInfo = info;
                                    break;
                                }
                            }
                        }
                    }
                    // The screen changes only if tab 5 and this same company are still selected. A
                    // reply for a company the user has left is still cached for showCachedWares.
                    if (WareIndexManager.getInstance().getCurrentTab() == 5 && UserPreferences.getInstance().getInt("home_tab_company_id_selected") == id)
                        adapter.setBannerInfo(companyPages.get(id).bannerInfo);
                    if (WareIndexManager.getInstance().getCurrentTab() == 5 && UserPreferences.getInstance().getInt("home_tab_company_id_selected") == id)
                        adapter.setWares(isLoadMore ? (ArrayList<WareInfo>) wareResult.list : companyPages.get(id).list, index, isLoadMore);
                } else {
                    // Every other result type fills otherWares, but only tab 6 shows it right
                    // away.
                    otherWares.addAll(wareResult.list);
                    if (WareIndexManager.getInstance().getCurrentTab() == 6)
                        adapter.setWares(isLoadMore ? (ArrayList<WareInfo>) wareResult.list : otherWares, index, isLoadMore);
                    if (isLoadMore) {
                        warePage = warePage + 1;
                    }
                }
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onFailed(Object o) {
                // A failure releases the lock and ends the refresh. Counters and lists are left as they were, so
                // the next attempt asks for the same page.
                loading = false;
                refreshLayout.onRefreshComplete();
            }
        });
    }


    @Override
    public void initArguments() {
        // Without arguments group stays null and loads follow the current tab.
        if (getArguments() != null) {
            group = (Group) getArguments().getSerializable("extra_group");
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Shows the wares already loaded for the given tab.
     */
    public void showCachedWares(int index) {
        // Redisplays what is already held, with no request. Nothing happens before the adapter
        // exists.
        if (adapter == null) return;
        if (index == 4) {
            adapter.setWares(groupWares, index, false);
            if (groupWares.size() == 0) {
                showEmptyView();
            }
        } else if (index == 5) {
            int companyId = UserPreferences.getInstance().getInt("home_tab_company_id_selected");
            if (companyPages.get(companyId) != null) {
                ArrayList<WareInfo> warelist = companyPages.get(companyId).list;
                adapter.setWares(warelist, index, false);
                adapter.setBannerInfo(companyPages.get(companyId).bannerInfo);
                if (warelist.size() == 0) {
                    showEmptyView();
                }
            } else {
                // No entry yet for this company: an empty list is shown.
                adapter.setWares(new ArrayList<WareInfo>(), index, false);
                showEmptyView();
            }
        } else {
            adapter.setWares(otherWares, index, false);
            if (otherWares.size() == 0) {
                showEmptyView();
            }
        }

    }

}

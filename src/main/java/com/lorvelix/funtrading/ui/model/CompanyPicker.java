/*
 * Implements SearchPresenter for companies along the same lines as BuildingPicker, with no type
 * parameter. The full list is fetched once and cached, filter searches on the server for non-empty
 * text, and search sets the selection from a single lookup. updateNames also passes each company's
 * registered-user count, aligned by index with the names.
 */
package com.lorvelix.funtrading.ui.model;

import android.text.TextUtils;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.CompanyList;
import com.lorvelix.network.http.data.result.CompanyResult;

import java.util.ArrayList;

public class CompanyPicker extends SearchPresenter {
    private ArrayList<CompanyInfo> companies;
    private ArrayList<CompanyInfo> searchResults;
    private ArrayList<CharSequence> names;
    private CompanyInfo selected;
    private boolean searching;

    @Override
    public Object getSelected() {
        return getSelectedCompany();
    }

    public CompanyInfo getSelectedCompany() {
        return selected;
    }

    @Override
    public void search(final CharSequence text) {
        api.getCompanyByName(text.toString(), new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((CompanyResult) o);
            }

            public void handleResult(CompanyResult result) {
                if (result != null && result.isSuccess()) {
                    // A successful lookup replaces the selection and reports true. Any failure
                    // keeps the old selection and reports false.
                    selected = result.companyInfo;
                    listener.onSearchResult(true);
                } else {
                    listener.onSearchResult(false);
                }
            }
        });
    }

    @Override
    public void filter(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            loadAll();
        } else {
            searching = true;
            api.searchCompanies(text.toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleList((CompanyList) o);
                }

                public void handleList(CompanyList result) {
                    // A response that comes back after loadAll has cleared searching is ignored.
                    if (!searching) {
                        return;
                    }
                    if (result != null && result.isSuccess()) {
                        searchResults = result.list;
                    }
                    // On a failed response the previous searchResults are shown again, or an empty
                    // list if there were none.
                    updateNames(searchResults);
                }
            });
        }
    }

    @Override
    public void loadAll() {
        searching = false;
        // The full list is requested only while nothing is cached. After a success the cached list
        // is reused without another request.
        if (companies == null) {
            api.getCompanyList(new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleList((CompanyList) o);
                }

                public void handleList(CompanyList result) {
                    if (result != null && result.isSuccess()) {
                        companies = result.list;
                    }
                    updateNames(companies);
                }
            });
        } else {
            updateNames(companies);
        }
    }

    @Override
    public void selectItem(CharSequence item) {
        // searching decides which list this index is read from, so it must match the list that
        // produced the names on screen.
        int index = names.indexOf(item);
        if (searching) {
            selected = searchResults.get(index);
        } else {
            selected = companies.get(index);
        }
    }

    private void updateNames(ArrayList<CompanyInfo> list) {
        names = null;
        ArrayList<CharSequence> names = null;
        if (listener != null) {
            names = new ArrayList<>();
            // register_user_num of each company, at the same index as its name. For a null list
            // both lists are empty.
            ArrayList<Integer> seconds = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    names.add(list.get(i).company_name);
                    seconds.add(list.get(i).register_user_num);
                }
            }
            this.names = names;
            listener.showItems(names, seconds);
        }
    }
}

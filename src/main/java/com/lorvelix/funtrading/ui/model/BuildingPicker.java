/*
 * Implements SearchPresenter for buildings of a given type. loadAll fetches the full list once and
 * caches it, while filter runs a server search for non-empty text. Both pass display names to the
 * listener through updateNames. The searching flag records which list the shown names came from,
 * so selectItem can map a name's position back to the BuildInfo at the same index. search looks up
 * a single building by name and makes it the selection on success.
 */
package com.lorvelix.funtrading.ui.model;

import android.text.TextUtils;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.result.BuildInfo;
import com.lorvelix.network.http.data.result.BuildingList;
import com.lorvelix.network.http.data.result.BuildingResult;

import java.util.ArrayList;

public class BuildingPicker extends SearchPresenter {
    private ArrayList<BuildInfo> buildings;
    private ArrayList<BuildInfo> searchResults;
    private ArrayList<CharSequence> names;
    private BuildInfo selected;
    private boolean searching;
    /**
     * Sent with getBuildingByName and getBuildingList.
     */
    private int type;

    @Override
    public Object getSelected() {
        return getSelectedBuilding();
    }

    public BuildingPicker(int type) {
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BuildInfo getSelectedBuilding() {
        return selected;
    }

    @Override
    public void search(final CharSequence text) {
        api.getBuildingByName(text.toString(), type, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((BuildingResult) o);
            }

            public void handleResult(BuildingResult result) {
                if (result != null && result.isSuccess()) {
                    // On success the server's building becomes the selection. On failure the
                    // previous selection stays and the listener gets false.
                    selected = result.buildInfo;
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
            api.searchBuildings(text.toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleList((BuildingList) o);
                }

                public void handleList(BuildingList result) {
                    // If loadAll ran after this request was sent, searching is already false, and
                    // the late result is dropped so it cannot replace the full list on screen.
                    if (!searching) {
                        return;
                    }
                    if (result != null && result.isSuccess()) {
                        searchResults = result.list;
                    }
                    // After a failed response the previous searchResults are shown again; if there
                    // were none, the list shown is empty.
                    updateNames(searchResults);
                }
            });
        }
    }

    @Override
    public void loadAll() {
        searching = false;
        // Fetched only once. A failed fetch leaves buildings null, so the next loadAll tries
        // again, and the listener gets an empty list for now.
        if (buildings == null) {
            api.getBuildingList(type, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleList((BuildingList) o);
                }

                public void handleList(BuildingList result) {
                    if (result != null && result.isSuccess()) {
                        buildings = result.list;
                    }
                    updateNames(buildings);
                }
            });
        } else {
            updateNames(buildings);
        }
    }

    @Override
    public void selectItem(CharSequence item) {
        // The position in names matches the position in the source list, because updateNames adds
        // names in list order.
        int index = names.indexOf(item);
        if (searching) {
            selected = searchResults.get(index);
        } else {
            selected = buildings.get(index);
        }
    }

    /**
     * Builds names only when a listener is set. Without one, names ends up null.
     */
    private void updateNames(ArrayList<BuildInfo> list) {
        names = null;
        ArrayList<CharSequence> names = null;
        if (listener != null) {
            names = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    names.add(list.get(i).build_name);
                }
            }
            this.names = names;
            // No second value per row, so null is passed for the parallel list.
            listener.showItems(names, null);
        }
    }
}

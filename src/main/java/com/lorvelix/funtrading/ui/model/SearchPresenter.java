/*
 * Base for the pickers that share one UserRequest api and report through a SearchListener.
 * showItems gets the names to display plus an optional parallel list of numbers. onSearchResult
 * reports whether a single lookup succeeded. Subclasses call listener in their response handlers
 * without a null check, so setListener has to come first.
 */
package com.lorvelix.funtrading.ui.model;

import com.lorvelix.network.http.data.UserRequest;

import java.util.ArrayList;

public abstract class SearchPresenter<T> {
    protected SearchListener listener;
    protected UserRequest api = new UserRequest();

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public abstract void search(CharSequence text);

    public abstract void loadAll();

    public abstract void filter(CharSequence text);

    public abstract T getSelected();

    public abstract void selectItem(CharSequence item);

    public interface SearchListener {
        /**
         * seconds is aligned by index with messages and may be null when a picker has no second
         * value.
         */
        void showItems(ArrayList<CharSequence> messages, ArrayList<Integer> seconds);

        void onSearchResult(boolean result);
    }
}

package com.lorvelix.funtrading.logic.paging;

import android.os.Message;

/** Pages a list for a screen: refresh loads the first page, nextPage the following one. */
public abstract class PagingController<T> {
    protected static final int PAGE_SIZE = 20;
    protected int loaded;
    protected boolean more = true;

    public boolean hasMore() {
        return more;
    }

    public void refresh() {
        loaded = 0;
        more = true;
        nextPage();
    }

    public abstract void nextPage();

    /** An event of the engine that may change the list. */
    public abstract void handleMessage(Message msg);

    public abstract void deleteItem(T item);

    public void deleteMessage(T item) {
        deleteItem(item);
    }
}

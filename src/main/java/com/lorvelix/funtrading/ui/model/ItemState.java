/*
 * Wraps an engine item together with its size and selection flag. Equality and the hash code use
 * only payload and selected and ignore size, so two states that differ only in size are equal and
 * land in the same hash bucket.
 */
package com.lorvelix.funtrading.ui.model;

import com.lorvelix.engine.EngineItem;
import com.lorvelix.entity.QdSize;

public class ItemState {
    public EngineItem payload;
    public QdSize size;
    public boolean selected;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (selected ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance is never equal to an ItemState.
        if (getClass() != obj.getClass())
            return false;
        ItemState other = (ItemState) obj;
        if (payload == null) {
            if (other.payload != null)
                return false;
        } else if (!payload.equals(other.payload))
            return false;
        if (selected != other.selected)
            return false;
        return true;
    }
}

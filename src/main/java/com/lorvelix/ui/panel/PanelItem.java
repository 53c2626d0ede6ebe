package com.lorvelix.ui.panel;

/**
 * An entry a panel is working on, with the object it stands for.
 */
public class PanelItem {

    public final Object data;

    public PanelItem(Object data) {
        this.data = data;
    }
}

/*
 * Shortcuts that hide a view with GONE, which frees its space, or show it.
 */
package com.lorvelix.funtrading.ui.tools;

import android.view.View;

public class ViewVisibilityUtils {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}

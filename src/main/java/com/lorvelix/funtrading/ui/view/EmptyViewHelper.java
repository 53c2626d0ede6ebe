/*
 * Inflates a placeholder layout from a ViewStub, then fills in its icon, message and button,
 * collapsing each part whose input is missing. When the activity or the stub is null, nothing is
 * inflated and null is returned.
 */
package com.lorvelix.funtrading.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

public class EmptyViewHelper {
    public static View inflateEmptyView(Activity activity, ViewStub viewStub,
                                        int iconId, String text, String btnText,
                                        View.OnClickListener clickListener) {
        // Stays null when either argument is null, and callers must check the result before using
        // it.
        View emptyView = null;
        if(activity != null && viewStub != null) {
            emptyView = viewStub.inflate();
            ImageView iv_empty_icon = (ImageView) emptyView.findViewById(R.id.iv_empty_icon);
            TextView tv_empty_text = (TextView) emptyView.findViewById(R.id.tv_empty_text);
            Button button = (Button) emptyView.findViewById(R.id.btn_empty);

            // A zero or negative id counts as no icon, and GONE removes the image from the layout
            // instead of leaving a blank space.
            if(iconId > 0) iv_empty_icon.setImageResource(iconId);
            else iv_empty_icon.setVisibility(View.GONE);

            if(text != null) tv_empty_text.setText(text);
            else tv_empty_text.setVisibility(View.GONE);

            if(btnText != null) button.setText(btnText);
            else button.setVisibility(View.GONE);
            // The listener is set whether or not the button is shown, but a GONE button receives
            // no clicks.
            button.setOnClickListener(clickListener);
        }
        return emptyView;
    }
}

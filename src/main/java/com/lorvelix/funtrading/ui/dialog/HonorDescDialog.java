/*
 * Shows a popup with a description text and two images loaded by URL through the shared
 * ImageLoader. The constructor only stores the values and sets dimming and cancel behaviour. The
 * views are looked up and filled in onCreate, which the platform runs on the first show().
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HonorDescDialog extends Dialog {
    private String descText;
    private String iconUrl;
    private TextView descView;
    private ImageView iconView;
    private ImageView hintView;
    private String hintUrl;

    public HonorDescDialog(Context context, String des, String iconUrl, String hintUrl) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.hintUrl = hintUrl;
        // Dims the content behind the dialog to 80 percent; this works in the constructor because
        // a Dialog has its window as soon as it is built.
        getWindow().setDimAmount(0.8f);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.descText = des;
        this.iconUrl = iconUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hornor_des);
        // Sizes are set after setContentView so the window wraps the inflated layout.
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        descView = (TextView) findViewById(R.id.tv_des);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        hintView=(ImageView)findViewById(R.id.iv_hint);

        // Both image loads start here and finish asynchronously; a null descText shows as empty
        // text.
        ImageLoader.getInstance().displayImage(iconUrl,iconView);
        ImageLoader.getInstance().displayImage(hintUrl,hintView);
        descView.setText(descText);
    }
}

/*
 * Shows a bottom-anchored wheel of birth years and reports the chosen year as a string to a single
 * registered listener. The constructor builds the year array, inflates the layout and wires the
 * wheel with an adapter and a selection callback, so all views exist before the dialog is shown.
 * onCreate runs when the dialog is first shown and pushes the preselected year to the listener, so
 * the caller has a value even if the user never scrolls. Every later wheel selection pushes the
 * new year through the same listener.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.util.DisplayUtils;
import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelView;

import java.util.Date;

public class BirthdayPickerDialog extends Dialog{

    private WheelView wheelView = null;
    private int[] years;
    private int defaultIndex;
    private OnBirthdaySelectedListener listener;
    private int itemHeight;

    public BirthdayPickerDialog(Context context) {
        super(context, R.style.PopDialog);
        // Date.getYear() counts from 1900, so this yields the years from 1950 up to last year
        int curYear = new Date().getYear();
        int count = curYear - 50;
        // Array index i maps to year 1950 + i. For example, in 2024 curYear is 124, count is 74
        // and the array holds 1950 through 2023.
        years = new int[count];
        for(int i = 0; i < count; i++){
            years[i] = i+1950;
        }
        // Index 47 preselects 1950 + 47 = 1997. It stays inside the array only while count is
        // above 47, which holds from 1998 on.
        defaultIndex = 47;
        setContentView(R.layout.layout_select_star);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().windowAnimations = R.style.CustomAnimationDialog;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A click that reaches the decor view itself, because no child consumed it, closes the
        // dialog.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        itemHeight = DisplayUtils.dpToPx(context, 40.0F);
        wheelView = (WheelView) findViewById(R.id.wheel_birthday);
        wheelView.setAdapter(new YearAdapter());
        wheelView.setOnItemSelectedListener(itemSelectedListener);
        wheelView.setSelection(defaultIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must be set before show() for this first report of the default year to
        // reach it.
        if(listener != null){
            listener.onBirthdaySelected(String.valueOf(years[defaultIndex]));
        }
    }

    private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            if(listener != null){
                // position indexes years directly because the adapter lists the years in array
                // order.
                listener.onBirthdaySelected(String.valueOf(years[position]));
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    public void setOnBirthdaySelectedListener(OnBirthdaySelectedListener listener){
        this.listener = listener;
    }

    private class YearAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return years.length;
        }

        @Override
        public Object getItem(int i) {
            return years[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if(view == null){
                TextView textView = new TextView(viewGroup.getContext());
                textView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                view = textView;
            }
            String yearStr = String.valueOf(years[position]);
            ((TextView) view).setText(yearStr);
            return view;
        }
    }

    public interface OnBirthdaySelectedListener{
        void onBirthdaySelected(String year);
    }
}

/*
 * Bottom-anchored wheel picker over a caller-supplied string array that reports each selection to
 * an optional listener and remembers the latest one. The constructor does all setup: it inflates
 * the layout, wires the adapter and the selection callback, and preselects defaultIndex, so the
 * views exist before show(). The adapter and the callback index the same items array, so wheel
 * positions map one to one onto array entries.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

public class StringWheelDialog extends Dialog {

    private WheelView wheelView = null;

    private String[] items;

    private OnStringSelectedListener listener;

    private int itemHeight;

    private TextView titleView;

    /**
     * Updated only by the wheel's selection callback, so getSelected returns null until that
     * callback has fired at least once.
     */
    private String selected;
    private int selectedIndex;

    public StringWheelDialog(Context context, String[] items, int defaultIndex) {
        super(context, R.style.PopDialog);
        setup(context, items, defaultIndex);
    }

    private void setup(Context context, String[] items, int defaultIndex){
        this.items = items;
        setContentView(R.layout.layout_select_str);
        titleView = (TextView) findViewById(R.id.tv_title);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().windowAnimations = R.style.CustomAnimationDialog;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Clicks that no child view consumes reach the decor view and close the dialog.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        itemHeight = DisplayUtils.dpToPx(context, 40.0F);
        wheelView = (WheelView) findViewById(R.id.wheel);
        wheelView.setAdapter(new StringAdapter());
        wheelView.setOnItemSelectedListener(itemSelectedListener);
        // defaultIndex is a position in items, so it should lie between 0 and items.length - 1.
        wheelView.setSelection(defaultIndex);
    }

    private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            // The value is stored before the listener is notified, so a listener that calls
            // getSelected already gets the new value.
            selected = items[position];
            selectedIndex = position;
            if(listener != null){
                listener.onStringSelected(items[position]);
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    public void setOnStringSelectedListener(OnStringSelectedListener listener){
        this.listener = listener;
    }

    private class StringAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null array gives an empty wheel instead of failing in getCount.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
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
            ((TextView) view).setText(items[position]);
            return view;
        }
    }

    public interface OnStringSelectedListener{
        void onStringSelected(String selectedValue);
    }

    public String getSelected(){
        return selected;
    }
}

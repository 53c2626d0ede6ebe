/*
 * Builds a full-screen panel in code, with a search field and cancel button above a list, and ties
 * it to a SearchPresenter. The presenter sits between the field and the list: typing calls
 * presenter.filter, and the presenter answers through showItems, which refills names and seconds
 * and refreshes the adapter. The keyboard's search action calls presenter.search, whose answer
 * comes back through onSearchResult. setPresenter must be called before show, because show calls
 * presenter.loadAll without a null check. Both pick paths close the keyboard before pick().
 */
package com.lorvelix.funtrading.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.funtrading.ui.model.SearchPresenter;
import com.lorvelix.ui.picker.BasePicker;

import java.util.ArrayList;

/**
 * Search-and-pick panel for a company or an office building. Typing filters the presenter's list;
 * tapping a row, or searching an exact name from the keyboard, picks it. The choice is read
 * back through getPresenter().getSelected().
 */
public class LocationPicker extends BasePicker implements SearchPresenter.SearchListener {

    private SearchPresenter presenter;
    private EditText input;
    /**
     * Final and refilled in place, so the adapter's getCount and getView always read the same list
     * that showItems and show update.
     */
    private final ArrayList<CharSequence> names = new ArrayList<>();
    /**
     * Counts matched to names by position; null, or shorter than names, means the rows past its
     * end get no second line.
     */
    private ArrayList<Integer> seconds;
    private BaseAdapter adapter;

    @Override
    protected View createView(final Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root takes taps on the panel's empty areas itself instead of letting them
        // reach views behind it.
        root.setClickable(true);

        LinearLayout bar = new LinearLayout(activity);
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 makes the field take all the width the cancel button leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        // 12 dp in pixels: at density 2.0 this is 24 px on every side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });
        bar.addView(cancel);
        root.addView(bar);

        ListView listView = new ListView(activity);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public CharSequence getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list passes one, and otherwise inflates the
                // system two-line row layout.
                View row = convertView != null ? convertView : activity.getLayoutInflater()
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                ((TextView) row.findViewById(android.R.id.text1)).setText(names.get(position));
                // The second line is the presenter's count for the row, when it gives one.
                TextView second = (TextView) row.findViewById(android.R.id.text2);
                // With 5 names and 3 counts, rows 0 to 2 show a count and rows 3 and 4 hide the
                // second line.
                boolean hasSecond = seconds != null && position < seconds.size();
                second.setVisibility(hasSecond ? View.VISIBLE : View.GONE);
                if (hasSecond) {
                    second.setText(seconds.get(position) + "人");
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter records the choice before pick() runs, so
                // getPresenter().getSelected() already holds it when the picker resolves.
                presenter.selectItem(names.get(position));
                hideKeyboard();
                pick();
            }
        });
        // Height 0 with weight 1 gives the list all the height under the search bar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text can change before setPresenter has run, so edits are ignored until a
                // presenter exists.
                if (presenter != null) {
                    presenter.filter(s);
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field starts no search, but the action is still reported as handled.
                if (presenter != null && input.length() > 0) {
                    presenter.search(input.getText());
                }
                return true;
            }
        });
        return root;
    }

    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void setPresenter(SearchPresenter presenter) {
        this.presenter = presenter;
        // Registers this picker so the presenter's showItems and onSearchResult calls reach it.
        presenter.setListener(this);
    }

    public SearchPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void show() {
        super.show();
        // Clears rows from the last opening so they don't show before loadAll answers.
        names.clear();
        seconds = null;
        adapter.notifyDataSetChanged();
        // This also fires afterTextChanged, so presenter.filter runs with empty text before
        // loadAll.
        input.setText("");
        presenter.loadAll();
        input.requestFocus();
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void showItems(ArrayList<CharSequence> messages, ArrayList<Integer> seconds) {
        names.clear();
        if (messages != null) {
            names.addAll(messages);
        }
        this.seconds = seconds;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchResult(boolean result) {
        // A found name closes the picker through pick(); a miss leaves it open and quotes the
        // typed text in a toast.
        if (result) {
            hideKeyboard();
            pick();
        } else {
            ToastUtils.show(activity, "没有找到“" + input.getText() + "”", Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Shows one level of a city hierarchy and returns the user's pick as JSON under "sel_value".
 * Cities for the current `parentName` are read on a background task through
 * `FileCopyUtils.readCities` from "city.plist". They then replace the contents of the list the
 * adapter holds. Tapping a city that has sub-entries opens another instance of this activity for
 * that city. Tapping a leaf builds `{"name": parent, "sub": {"name": child}}` and finishes. Each
 * level that receives RESULT_OK from its child forwards the same JSON upward and finishes, so the
 * whole chain closes after one pick.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.entity.City;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter2.CityAdapter;
import com.lorvelix.utils.FileCopyUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHometownActivity extends QDActivity implements View.OnClickListener {

    /**
     * Previously chosen value as a JSON chain; it is handed unchanged to every deeper level and
     * parsed into names for the adapter.
     */
    private String selectedValue;
    /**
     * Null at the top level; otherwise the name of the city this level lists children for, also
     * used as the outer "name" in the result.
     */
    private String parentName;

    private ListView listView;
    /**
     * The adapter holds this same instance, so the list is refilled in place rather than replaced.
     */
    private List<City> cities = new ArrayList<City>();
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code_activity);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarDarkMode();
        if (getIntent() != null) {
            selectedValue = getIntent().getStringExtra("value");
            parentName = getIntent().getStringExtra("parent");
        }
        initTitleBar();
        listView = (ListView) findViewById(R.id.country_list);
        // The name list may be null when no value was passed or the JSON fails to parse.
        adapter = new CityAdapter(this, cities, parseNameChain(selectedValue));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                City city = cities.get(position);
                // Request code 0x1000 is not checked; onActivityResult reacts only to resultCode.
                if (city.hasSub) {
                    Intent intent = new Intent(EditHometownActivity.this, EditHometownActivity.class);
                    intent.putExtra("parent", city.name);
                    intent.putExtra("value", selectedValue);
                    startActivityForResult(intent, 0x1000);
                } else {
                    Intent data = new Intent();
                    data.putExtra("sel_value", buildResult(city.name).toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        findViewById(R.id.side_bar_country_code).setVisibility(View.GONE);
        loadCities();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.edit_hometown_title);
    }


    private void loadCities() {
        new LoadCitiesTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks the nested "sub" objects outermost first, e.g. {"name":"A","sub":{"name":"B"}} gives
     * ["A","B"]; a level without "name" adds an empty string. Returns null for empty or malformed
     * input.
     */
    private List<String> parseNameChain(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                List<String> list = new ArrayList<>();
                JSONObject object = new JSONObject(value);
                do {
                    list.add(object.optString("name"));
                    object = object.optJSONObject("sub");
                } while (object != null);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Always produces exactly two levels. With parentName "X" and child "Y" it gives
     * {"name":"X","sub":{"name":"Y"}}. At the top level parentName is null, and JSONObject.put
     * with a null value leaves the outer "name" out. Returns null if JSON building throws.
     */
    private JSONObject buildResult(String child) {
        JSONObject object;
        try {
            JSONObject subObject = new JSONObject();
            subObject.put("name", child);
            object = new JSONObject();
            object.put("name", parentName);
            object.put("sub", subObject);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }


    private class LoadCitiesTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return loadCityData(strings);
        }

        protected Object loadCityData(String... strings) {
            return FileCopyUtils.readCities(EditHometownActivity.this, "city.plist", parentName);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so clearing and refilling the shared list before notifying
            // keeps the adapter consistent; the cast is unchecked.
            List<City> cityList = (List) o;
            cities.clear();
            cities.addAll(cityList);
            if (adapter != null) adapter.notifyDataSetChanged();
            super.onPostExecute(o);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("EditHometownActivity", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // A deeper level finished with a pick, so pass its JSON up unchanged and close this level
        // too; a cancelled child leaves this level open.
        if (resultCode == RESULT_OK) {
            String json = data.getStringExtra("sel_value");
            Intent intent = new Intent();
            intent.putExtra("sel_value", json);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows a fixed list of regions with their calling codes and returns the tapped one to the caller
 * through setResult. The back icon finishes without setting a result.
 */
package com.lorvelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

/**
 * Region picker for the phone screens. Returns the calling code without "+" as "code" and the
 * region name as "cname".
 */
public class CountryCodeActivity extends QDActivity {

    /**
     * NAMES and CODES are parallel arrays: index i of one belongs with index i of the other, so
     * both must keep the same length and order.
     */
    private static final String[] NAMES = {"中国", "中国香港", "中国澳门", "中国台湾", "美国", "加拿大",
            "日本", "韩国", "新加坡", "马来西亚", "澳大利亚", "英国"};
    /**
     * Codes can repeat, as the two entries of "1" show, so a caller that must tell regions apart
     * needs cname as well.
     */
    private static final String[] CODES = {"86", "852", "853", "886", "1", "1",
            "81", "82", "65", "60", "61", "44"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code_activity);
        ((TextView) findViewById(R.id.tv_title)).setText("选择国家和地区");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] rows = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            // Each row is the name, two spaces, then "+code"; index 0, for example, gives "中国
            // +86".
            rows[i] = NAMES[i] + "  +" + CODES[i];
        }
        ListView listView = (ListView) findViewById(R.id.country_list);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_simple_text, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // ArrayAdapter positions match the array indexes, so position picks from both
                // arrays directly.
                data.putExtra("code", CODES[position]);
                data.putExtra("cname", NAMES[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

/*
 * Binds a list of City objects to the rows of a list view. Each row shows the city's name and a
 * selection mark, and the mark is visible only when that name appears in a separate list of
 * selected names. Row views are reused with a holder kept in the view tag, so each inflated row
 * looks up its views once.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelix.entity.City;
import com.lorvelix.funtrading.R;

import java.util.List;

public class CityAdapter extends BaseAdapter{

    /**
     * getView casts this to Activity to reach its layout inflater, so it must be an Activity.
     */
    private Context context;

    private List<City> cities;

    /**
     * Compared with equals against City.name; null means no city is marked.
     */
    private List<String> selectedNames;

    public CityAdapter(Context context, List<City> cities, List<String> selectedNames) {
        this.context = context;
        this.cities = cities;
        this.selectedNames = selectedNames;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        CityViewHolder holder;
        if (itemView == null) {
            itemView = ((Activity)context).getLayoutInflater().inflate(R.layout.city_item, null);
        }

        // A recycled row already carries its holder in the tag; only freshly inflated rows look up
        // their views and store a new holder.
        if (itemView.getTag() != null) {
            holder = (CityViewHolder) itemView.getTag();
        } else {
            holder = new CityViewHolder();
            holder.nameView = (TextView)itemView.findViewById(R.id.city_content);
            holder.selectedView = (TextView)itemView.findViewById(R.id.city_selected);
            itemView.setTag(holder);
        }
        City city = cities.get(i);
        holder.nameView.setText(city.name);
        holder.selectedView.setVisibility(isSelected(city.name) ? View.VISIBLE : View.GONE);
        return itemView;
    }


    /**
     * Linear scan that stops at the first equal name; with names [A, B], looking up B returns true
     * after two comparisons.
     */
    private boolean isSelected(String name) {
        boolean result = false;
        if (selectedNames != null) {
            for (int k = 0; k < selectedNames.size(); k++) {
                if (name.equals(selectedNames.get(k))) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private class CityViewHolder {
        TextView nameView;
        TextView selectedView;
    }
}

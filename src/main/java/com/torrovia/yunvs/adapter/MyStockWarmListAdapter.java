/*
 * Shows entries that each have a title, content and time, one row per map in the given list. Views
 * from item_mystock_warm are reused through the ViewHlow tag, so each bind only sets text.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrovia.yunvs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyStockWarmListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public MyStockWarmListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
        this.context = context;
        this.list = _list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so the first row has id 0.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        // A new row view and holder are made only when no view is offered for reuse; otherwise the
        // tag gives back the earlier lookups.
        if (convertView == null) {
            hlow = new ViewHlow();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mystock_warm, null);

            hlow.text_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.text_code = (TextView) convertView.findViewById(R.id.text_code);
            hlow.text_price = (TextView) convertView.findViewById(R.id.text_price);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // title goes to the view held as text_name, content to text_code and time to text_price.
        // All three keys must be present, or toString throws.
        hlow.text_name.setText(list.get(position).get("title").toString());
        hlow.text_code.setText(list.get(position).get("content").toString());
        hlow.text_price.setText(list.get(position).get("time").toString());
        return convertView;
    }

    /**
     * Holder stored as the row's tag; its three fields are set once when the row is inflated.
     */
    public class ViewHlow {

        private TextView text_name;
        private TextView text_code;
        private TextView text_price;
    }
}

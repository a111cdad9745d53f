/*
 * Lists theme entries as rows of two texts: each map's name goes in the first view and its percent
 * in the second. Rows come from item_mystock_theme and are reused through the ViewHlow holder kept
 * as the view's tag. The list is held by reference, so the caller's changes appear after a
 * refresh.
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

public class MyStockThemeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public MyStockThemeListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
        // Ids are the row positions, so the first row has id 0.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        if (convertView == null) {
            hlow = new ViewHlow();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mystock_theme, null);

            hlow.text_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.text_code = (TextView) convertView.findViewById(R.id.text_code);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // Both name and percent must be present in every map; a missing key throws on toString.
        // The percent text is shown as stored, with no formatting.
        hlow.text_name.setText(list.get(position).get("name").toString());
        hlow.text_code.setText(list.get(position).get("percent").toString());

        return convertView;
    }

    /**
     * Holder kept as the row's tag; it is filled only when the row is first inflated.
     */
    public class ViewHlow {

        private TextView text_name;
        private TextView text_code;
    }
}

/*
 * Binds search results to rows. Each row is inflated once, its three TextViews are cached in a
 * ViewHlow tag, and only the texts are rebound when a row is recycled. The list is held by
 * reference, so callers must call notifyDataSetChanged after changing it.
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

/**
 * Shows the themes found by a search: name, attention value ("mai") and description; each map
 * must hold all three keys.
 */
public class ThemeSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public ThemeSearchAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
        // Ids are positions, so they are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        if (convertView == null) {
            hlow = new ViewHlow();
            // With a null parent, the layout attributes on the item layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_search, null);

            hlow.text_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.text_mai = (TextView) convertView.findViewById(R.id.text_mai);
            hlow.text_desc = (TextView) convertView.findViewById(R.id.text_desc);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // All three values are shown exactly as given, with "mai" getting no number formatting. A
        // missing key throws NullPointerException at toString.
        hlow.text_name.setText(list.get(position).get("name").toString());
        hlow.text_mai.setText(list.get(position).get("mai").toString());
        hlow.text_desc.setText(list.get(position).get("desc").toString());
        return convertView;
    }

    public class ViewHlow {

        private TextView text_name;   //主题名称
        private TextView text_mai;
        private TextView text_desc;   //主题详情
    }
}

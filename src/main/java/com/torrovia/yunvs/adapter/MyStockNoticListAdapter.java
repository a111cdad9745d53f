/*
 * Binds a list of string maps to rows, reusing views through a ViewHlow tag. A row is inflated and
 * its four TextViews cached once; later calls only reset the text, visibility and colour. The list
 * is held by reference, so changes appear only after notifyDataSetChanged.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrovia.yunvs.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows notice and news rows of one stock: title, desc ("" hides the line), time (highlighted
 * when it starts with 今) and source in brackets; each map must hold all four keys.
 */
public class MyStockNoticListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public MyStockNoticListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        if (convertView == null) {
            hlow = new ViewHlow();
            // With a null parent, the layout attributes on the item layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mystock_notice, null);

            hlow.text_title = (TextView) convertView.findViewById(R.id.text_title);
            hlow.text_desc = (TextView) convertView.findViewById(R.id.text_desc);
            hlow.text_time = (TextView) convertView.findViewById(R.id.text_time);
            hlow.text_source = (TextView) convertView.findViewById(R.id.text_source);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        hlow.text_title.setText(list.get(position).get("title").toString());
        String desc = list.get(position).get("desc").toString();
        // Visibility is set both ways because a recycled row may still be hidden from an earlier
        // empty desc.
        hlow.text_desc.setVisibility(desc.equals("") ? View.GONE : View.VISIBLE);
        hlow.text_desc.setText(desc);
        String time = list.get(position).get("time").toString();
        // Only the first character is tested: "今天 10:30" is drawn in #ffed0d3c, while "昨天" is
        // drawn in grey #ff888888. Both colours are set on every bind, so a recycled row never
        // keeps the wrong one.
        hlow.text_time.setTextColor(Color.parseColor(time.startsWith("今") ? "#ffed0d3c" : "#ff888888"));
        hlow.text_time.setText(time);
        // For example, source "公告" shows as "[公告]", and an empty source still shows "[]".
        hlow.text_source.setText("[" + list.get(position).get("source").toString() + "]");
        return convertView;
    }

    public class ViewHlow {

        private TextView text_title;
        private TextView text_desc;
        private TextView text_time;
        private TextView text_source;
    }
}

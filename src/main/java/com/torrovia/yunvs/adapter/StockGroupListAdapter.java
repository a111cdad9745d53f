/*
 * Lets the user choose groups, with one check box per map, labeled by name and checked according
 * to is_in. Toggling a box writes "1" or "0" back into that row's map, and getNewDate reads those
 * flags to build the chosen group ids as one string. The map list is held by reference, so the
 * caller sees these edits too.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torrovia.yunvs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StockGroupListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public StockGroupListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        if (convertView == null) {
            hlow = new ViewHlow();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stockgroup, null);

            hlow.chectBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // Each map needs name, is_in and id; a missing key throws on toString.
        hlow.chectBox.setText(list.get(position).get("name").toString());
        hlow.chectBox.setOnCheckedChangeListener(null);
        // Any is_in other than "0" shows as checked, but getNewDate counts only "1". So a box is
        // counted only if its value starts as "1" or after the user toggles it.
        if (list.get(position).get("is_in").toString().equals("0")) {
            hlow.chectBox.setChecked(false);
        } else {
            hlow.chectBox.setChecked(true);
        }
        // The previous row's listener is dropped before setChecked, so binding a recycled row does
        // not write this row's state into the previous row.
        hlow.chectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at bind time. Each rebind replaces the listener, so the
                // captured position matches the row the box is showing.
                list.get(position).put("is_in", isChecked ? "1" : "0");
            }
        });
        return convertView;
    }

    public class ViewHlow {

        private CheckBox chectBox;
    }

    /**
     * Joins the ids of rows whose is_in is "1" with single spaces, in list order. For ids 3, 7 and
     * 9 with only 3 and 9 checked, the result is "3 9"; with none checked it is "". The
     * empty-string test keeps a leading space out.
     */
    public String getNewDate() {
        String newgroup = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("is_in").toString().equals("1")) {
                if (newgroup.equals("")) {
                    newgroup = list.get(i).get("id").toString();
                } else {
                    newgroup += " " + list.get(i).get("id").toString();
                }

            }
        }
        return newgroup;
    }
}

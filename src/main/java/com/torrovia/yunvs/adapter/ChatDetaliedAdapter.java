/*
 * Uses the view-holder pattern. Each new row view is inflated once, its child views are cached in
 * a ViewHlow tag, and recycled rows reuse that tag. Every getView call resets the gravity, the
 * background colour and all three texts, so nothing carries over from a recycled row.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovia.yunvs.R;

import java.util.HashMap;
import java.util.List;

/**
 * Binds the messages of one conversation; the user's own messages ("is_self" "1") sit on the
 * right in another colour. The list is held by reference, so callers must call
 * notifyDataSetChanged after changing it.
 */
public class ChatDetaliedAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> list;

    public ChatDetaliedAdapter(Context context, List<HashMap<String, String>> _list) {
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
        // Row ids are positions, so a row's id changes when messages are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        if (convertView == null) {
            hlow = new ViewHlow();
            // With a null parent, the layout_ attributes on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_detailed, null);

            // The item layout's root must be a LinearLayout, or this cast throws
            // ClassCastException.
            hlow.linear = (LinearLayout) convertView;
            hlow.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hlow.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hlow.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // Each map needs is_self, sender_name, time and content, and a missing key throws
        // NullPointerException at its toString call. Only the exact string "1" counts as the
        // user's own message.
        boolean self = list.get(position).get("is_self").toString().equals("1");
        // Gravity and colour are set in both cases, because a recycled view may still hold the
        // other side's values.
        hlow.linear.setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
        hlow.tv_content.setBackgroundColor(Color.parseColor(self ? "#ffb7e4ff" : "#ffffffff"));
        hlow.tv_name.setText(list.get(position).get("sender_name").toString());
        hlow.tv_time.setText(list.get(position).get("time").toString());
        hlow.tv_content.setText(list.get(position).get("content").toString());
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    public class ViewHlow {

        private LinearLayout linear;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;
    }
}

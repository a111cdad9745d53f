/*
 * Binds a list of string maps to chat rows, one row per map. Each row shows a name, a last message
 * and a count taken from the map's keys. Rows are inflated from item_chat once and then reused:
 * the ViewHlow holder stored as the view's tag keeps the three TextViews, so later binds skip the
 * lookups. The list is held by reference, so changes to it show once the list view is told to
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

public class ChatAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public ChatAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
        // Ids are just positions, so the third row has id 2.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHlow hlow = null;

        // convertView is null only when the list has no row view to reuse, so the layout is
        // inflated and looked up only then.
        if (convertView == null) {
            hlow = new ViewHlow();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat, null);

            hlow.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hlow.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            hlow.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        // The "username" value goes into tv_name and "last_msg" into tv_message; every map must
        // hold both keys or toString throws on null.
        hlow.tv_name.setText(list.get(position).get("username").toString());
        hlow.tv_message.setText(list.get(position).get("last_msg").toString());
        // new_msg_num is shown as the text stored in the map, for example "3". A missing key
        // throws here, just as it does for the two keys above.
        hlow.tv_num.setText(list.get(position).get("new_msg_num").toString());
        return convertView;
    }

    /**
     * Holder kept as each row's tag; its fields are filled once, when the row is inflated.
     */
    public class ViewHlow {

        private TextView tv_name;
        private TextView tv_message;
        private TextView tv_num;
    }
}

/*
 * Shows notifications whose fields are packed into one "value" string separated by '#'. The value
 * is split into name, source, time and content for each row. Rows from item_notify are reused
 * through the ViewHlow tag, so every bind sets all four views. Each split part is also printed to
 * standard output during binding.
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

public class NotifyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public NotifyListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify, null);

            hlow.text_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.text_source = (TextView) convertView.findViewById(R.id.text_source);
            hlow.text_time = (TextView) convertView.findViewById(R.id.text_time);
            hlow.text_content = (TextView) convertView.findViewById(R.id.text_content);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }

        // value must be present in every map. For example, "n#s#t#c" splits into four parts.
        // String.split drops trailing empty parts, so "n#s##" gives only two parts and takes the
        // short branch. A value with no '#' gives one part, the whole string.
        String[] strArray = list.get(position).get("value").split("#");

        // Writes every part on its own line to standard output each time a row is bound.
        for (int i = 0; i < strArray.length; i++) {
            System.out.println(strArray[i]);
        }
        // With fewer than four parts only the name is shown, and the other views are emptied so a
        // recycled row does not keep its earlier text.
        if (strArray.length >= 4) {
            // Parts past the fourth are ignored, so "n#s#t#c#x" shows only the first four.
            hlow.text_name.setText(strArray[0]);
            hlow.text_source.setText(strArray[1]);
            hlow.text_time.setText(strArray[2]);
            hlow.text_content.setText(strArray[3]);
        } else {
            // An empty value splits into one empty part, so the name is cleared as well.
            hlow.text_name.setText(strArray[0]);
            hlow.text_source.setText("");
            hlow.text_time.setText("");
            hlow.text_content.setText("");
        }
        return convertView;
    }

    public class ViewHlow {

        private TextView text_name;
        private TextView text_source;
        private TextView text_time;
        private TextView text_content;
    }
}

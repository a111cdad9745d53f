/*
 * Shows news items for stocks. Each row has a title, an optional description, a time, a bracketed
 * source and, for some list types, a related stock name. The type given at construction decides
 * whether the related stock line is filled; the other fields follow each row map's contents. It
 * extends ArrayAdapter but reports its size and builds rows from its own list, reusing
 * item_mystocknews views through the ViewHlow tag.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrovia.yunvs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyStockNewsListAdapter extends ArrayAdapter<ArrayList<HashMap<String, String>>> {

    private Context context;                       //上下文
    private ArrayList<HashMap<String, String>> list;                       //数据源
    /**
     * Chosen once per adapter; only the values 1 and 4 turn on the related stock line in getView.
     */
    private int type;

    public MyStockNewsListAdapter(Context context, ArrayList<HashMap<String, String>> _list, int _type) {
        super(context, R.layout.item_mystocknews);
        this.context = context;
        this.list = _list;
        this.type = _type;
    }

    @Override
    public int getCount() {
        // The row count is the size of the list held by reference, not of the superclass's own
        // items.
        return this.list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mystocknews, null);

            hlow.stock_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.stock_code = (TextView) convertView.findViewById(R.id.text_code);
            hlow.stock_price = (TextView) convertView.findViewById(R.id.text_price);
            hlow.stock_zdf = (TextView) convertView.findViewById(R.id.text_zdf);
            hlow.text_aboutstk = (TextView) convertView.findViewById(R.id.text_aboutstk);//相关股票

            convertView.setTag(hlow);

        } else {
            hlow = (ViewHlow) convertView.getTag();
        }


        // For types 1 and 4 the line is made visible and filled from stkname. For any other type
        // getView never touches the line, so it stays as inflated. Since one adapter has a single
        // type, reused rows never switch between the two cases.
        if (type == 1 || type == 4) {
            hlow.text_aboutstk.setVisibility(View.VISIBLE);
            hlow.text_aboutstk.setText(list.get(position).get("stkname").toString());
        }
        // The title goes into the view the holder names stock_name. Every map needs title, desc,
        // time and source, and also stkname for types 1 and 4; a missing key throws on toString.
        hlow.stock_name.setText(list.get(position).get("title").toString());
        // An empty desc hides the line; a desc shows it again, also in a view recycled from a row
        // that hid it.
        if (list.get(position).get("desc").toString().equals(""))
            hlow.stock_code.setVisibility(View.GONE);
        else {
            hlow.stock_code.setVisibility(View.VISIBLE);
            hlow.stock_code.setText(list.get(position).get("desc").toString());
        }

        // "time" must be non-empty, because substring(0, 1) throws on an empty string; rows
        // starting with 今 get the highlight color, others the plain color of the source beside it.
        if (list.get(position).get("time").toString().substring(0, 1).equals("今")) {
            hlow.stock_price.setTextColor(Color.parseColor("#ffed0d3c"));
        } else {
            hlow.stock_price.setTextColor(hlow.stock_zdf.getTextColors());
        }
        // The time text is set after its color has been chosen above, and is shown exactly as
        // stored.
        hlow.stock_price.setText(list.get(position).get("time").toString());
        // The source is wrapped in brackets, so "abc" is shown as "[abc]".
        hlow.stock_zdf.setText("[" + list.get(position).get("source").toString() + "]");
        return convertView;
    }

    public class ViewHlow {

        private TextView stock_name;  //股票名称
        private TextView stock_code; //股票代码
        private TextView stock_price;
        private TextView stock_zdf;
        private TextView text_aboutstk;//相关股票

    }
}

/*
 * Shows stock quote maps as rows with name, code, price and change value, and tints the change
 * cell by the value's sign. It extends ArrayAdapter but keeps its own list and overrides getCount
 * and getView, so the row count and row contents come from that list. Views inflated from
 * item_mystock are reused through the ViewHlow holder kept in each view's tag.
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

public class MyStockListAdapter extends ArrayAdapter<ArrayList<HashMap<String, String>>> {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public MyStockListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
        // The superclass is given no items; getCount below reports the size of list instead.
        super(context, R.layout.item_mystocknews);
        this.context = context;
        this.list = _list;
    }

    @Override
    public int getCount() {
        // The count follows the list held by reference, so rows the caller adds appear after a
        // refresh.
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mystock, null);

            hlow.stock_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.stock_code = (TextView) convertView.findViewById(R.id.text_code);
            hlow.stock_price = (TextView) convertView.findViewById(R.id.text_price);
            hlow.stock_zdf = (TextView) convertView.findViewById(R.id.text_zdf);

            convertView.setTag(hlow);

        } else {
            hlow = (ViewHlow) convertView.getTag();
        }

        // Every map needs stk_name, stk_code, stk_price and stk_zdf; a missing key throws on
        // toString.
        hlow.stock_name.setText(list.get(position).get("stk_name").toString());
        hlow.stock_code.setText(list.get(position).get("stk_code").toString());
        hlow.stock_price.setText(list.get(position).get("stk_price").toString());
        hlow.stock_zdf.setText(list.get(position).get("stk_zdf").toString());
        // An empty change value clears the background a recycled row had before.
        if (!list.get(position).get("stk_zdf").toString().equals("")) {
            // Only the first character decides the color: "-1.25" gets the first color, while
            // "2.10" or "0.00" gets the second. The empty check above must come first, because
            // substring(0, 1) throws on an empty string.
            if (list.get(position).get("stk_zdf").toString().substring(0, 1).equals("-")) {
                hlow.stock_zdf.setBackgroundColor(Color.parseColor("#ff09b000"));
            } else {
                hlow.stock_zdf.setBackgroundColor(Color.parseColor("#ffde2929"));
            }
        } else {
            hlow.stock_zdf.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * Holder stored as the row's tag; its fields are set only when the row is inflated, then
     * reused for every later bind.
     */
    public class ViewHlow {

        private TextView stock_name;  //股票名称
        private TextView stock_code; //股票代码
        private TextView stock_price;
        private TextView stock_zdf;
    }
}

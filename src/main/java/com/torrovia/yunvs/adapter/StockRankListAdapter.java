/*
 * Shows a ranked list of stocks as rows with name, code, current value and change, and gives the
 * change cell a background by its sign. Rows from item_rankstock are reused through the ViewHlow
 * holder kept in the view's tag, so each bind sets all four texts and the color.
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

public class StockRankListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public StockRankListAdapter(Context context, ArrayList<HashMap<String, String>> _list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rankstock, null);

            hlow.stock_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.stock_code = (TextView) convertView.findViewById(R.id.text_code);
            hlow.stock_price = (TextView) convertView.findViewById(R.id.text_price);
            hlow.stock_zdf = (TextView) convertView.findViewById(R.id.text_zdf);

            convertView.setTag(hlow);

        } else {
            hlow = (ViewHlow) convertView.getTag();
        }
        hlow.stock_name.setText(list.get(position).get("stk_name").toString());
        hlow.stock_code.setText(list.get(position).get("stk_code").toString());
        // The curval key fills the view the holder names stock_price.
        hlow.stock_price.setText(list.get(position).get("curval").toString());
        hlow.stock_zdf.setText(list.get(position).get("zdf").toString());

        // Logs each row's change value to standard output on every bind.
        System.out.println("涨跌、、、、：" + list.get(position).get("zdf").toString());
        // zdf must be non-empty here, because substring(0, 1) throws
        // StringIndexOutOfBoundsException on "". "-0.8" gets the first color, while "1.2" or
        // "0.00" gets the second. Both branches set a color, so a reused row never keeps its old
        // one.
        if (list.get(position).get("zdf").toString().substring(0, 1).equals("-")) {
            hlow.stock_zdf.setBackgroundColor(Color.parseColor("#ff23b008"));
        } else {
            hlow.stock_zdf.setBackgroundColor(Color.parseColor("#ffde2929"));
        }
        return convertView;
    }

    /**
     * Holder kept as the row's tag; its four fields are filled once when the row is inflated.
     */
    public class ViewHlow {

        private TextView stock_name;
        private TextView stock_code;
        private TextView stock_price;
        private TextView stock_zdf;
    }
}

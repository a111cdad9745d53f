/*
 * Shows ranked themes with a rank number, name, description, two related stocks and a bar whose
 * width scales with the theme's mai value. Each bar width depends on YunvsApp.windowsWidth and on
 * the number stored under "maxMai" in the map passed in, so both must be set before the list
 * draws. Rank badges change background by position, and views from item_theme are reused through
 * the ViewHlow tag.
 */
package com.torrovia.yunvs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovia.yunvs.R;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.AutofitTextView;
import com.torrovia.yunvs.entity.Theme;

import java.util.HashMap;
import java.util.List;

public class ThemeAdapter extends BaseAdapter {
    private Context context;
    private List<Theme> list;
    /**
     * Read only under the key "maxMai", as the scale in the bar width divisor. It is held by
     * reference, so the caller can update it before a refresh.
     */
    private HashMap<String, Integer> maxMai;

    public ThemeAdapter(Context _context, List<Theme> _list, HashMap<String, Integer> _maxMai) {
        this.context = _context;
        this.list = _list;
        this.maxMai = _maxMai;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, null);

            hlow.text_name = (TextView) convertView.findViewById(R.id.text_name);
            hlow.text_num = (TextView) convertView.findViewById(R.id.text_num);
            hlow.text_desc = (TextView) convertView.findViewById(R.id.text_desc);
            hlow.text_stock = (TextView) convertView.findViewById(R.id.text_stock);
            hlow.tv_mai = (AutofitTextView) convertView.findViewById(R.id.tv_mai);
            hlow.linear_num = (LinearLayout) convertView.findViewById(R.id.linear_num);

            convertView.setTag(hlow);
        } else {
            hlow = (ViewHlow) convertView.getTag();
        }

        hlow.text_name.setText(list.get(position).getName());
        hlow.text_desc.setText(list.get(position).getDesc());

        // The two stocks are joined with two spaces, so "A" and "B" become "A  B".
        hlow.text_stock.setText(list.get(position).getStk1() + "  " + list.get(position).getStk2());
        hlow.tv_mai.setText(list.get(position).getMai());
        // The rank is position + 1, so the first row shows 1.
        hlow.text_num.setText(String.valueOf(position + 1));
        // Positions 0 to 2 (ranks 1 to 3) get num_bg_red and positions 3 to 8 get num_bg_blue,
        // both with 5 px side padding. From position 9 on only the background is set, and the
        // padding is left as it was.
        if (position < 3) {
            hlow.linear_num.setBackgroundResource(R.drawable.num_bg_red);
            hlow.linear_num.setPadding(5, 0, 5, 0);
        } else if (position < 9) {
            hlow.linear_num.setBackgroundResource(R.drawable.num_bg_blue);
            hlow.linear_num.setPadding(5, 0, 5, 0);
        } else {
            hlow.linear_num.setBackgroundResource(R.drawable.num_bg_blue);
        }

        // The fraction is dropped, so a mai of 3.7 gives progress 3; a mai that is not a number
        // throws here.
        int progress = Float.valueOf(list.get(position).getMai()).intValue();
        System.out.println("_______progress" + progress);
        // Width example with windowsWidth 720, progress 3 and maxMai 10: 700*3*2/50 = 84, plus
        // 690/10*2 = 138, minus 690/12 = 57 with integer division, giving 165 px. With progress 0
        // the result is 138 - 57 = 81, and the divisor is never used, so a zero maxMai throws only
        // when progress is nonzero.
        if (progress == 0) {
            hlow.tv_mai.setLayoutParams(new LinearLayout.LayoutParams(((YunvsApp.windowsWidth - 20) * progress * 2) + (YunvsApp.windowsWidth - 30) / 10 * 2 - (YunvsApp.windowsWidth - 30) / 12,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else
            hlow.tv_mai.setLayoutParams(new LinearLayout.LayoutParams((YunvsApp.windowsWidth - 20) * progress * 2 / (maxMai.get("maxMai") * 5) + (YunvsApp.windowsWidth - 30) / 10 * 2 - (YunvsApp.windowsWidth - 30) / 12,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        return convertView;
    }

    public class ViewHlow {

        private LinearLayout linear_num;
        private TextView text_name;   //主题名称
        private TextView text_desc;   //主题详情
        private TextView text_stock; //相关股票
        private AutofitTextView tv_mai;
        private TextView text_num;
    }
}

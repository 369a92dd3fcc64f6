/*
 * Fills a grid from ShortcutMenuBean items and caches the icon, name, count and dot views of each
 * cell in a tagged ViewHolder. Each bind draws the badge from the bean's num and flag, so a badge
 * change shows after the caller updates the beans and calls notifyDataSetChanged.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.ShortcutMenuBean;

import java.util.ArrayList;

/**
 * Grid of shortcut menus: icon, name, an unread count (num above 0) or else a red dot (flag 1).
 * The caller's list is kept by reference: callers add, remove or clear it and then call
 * notifyDataSetChanged.
 */
public class ShortcutMenuAdapter extends BaseAdapter {
    private ArrayList<ShortcutMenuBean> data;
    private Context context;

    public ShortcutMenuAdapter(ArrayList<ShortcutMenuBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Returns the live list the adapter reads from, not a copy.
     */
    public ArrayList<ShortcutMenuBean> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shortcut_menu, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ShortcutMenuBean bean = data.get(i);
        holder.ivIcon.setImageResource(bean.getResId());
        holder.tvName.setText(bean.getName());
        // A count hides the red dot, so the dot shows only when num is 0 or below and flag is 1.
        if (bean.getNum() > 0) {
            holder.tvNum.setVisibility(View.VISIBLE);
            // Counts are capped in the text: num 7 shows "7", num 99 shows "99", and num 100 or
            // more shows "99+".
            holder.tvNum.setText(bean.getNum() > 99 ? "99+" : String.valueOf(bean.getNum()));
            holder.redFlag.setVisibility(View.GONE);
        } else {
            holder.tvNum.setVisibility(View.GONE);
            // Both badge views get their visibility on every bind because a recycled cell may
            // still show another menu's badge.
            holder.redFlag.setVisibility(bean.getFlag() == 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvNum;
        private View redFlag;

        ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvNum = view.findViewById(R.id.tvNum);
            redFlag = view.findViewById(R.id.redFlag);
        }
    }
}

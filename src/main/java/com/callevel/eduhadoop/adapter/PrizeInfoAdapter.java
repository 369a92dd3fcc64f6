/*
 * Draws PrizeInfoBean records in a list, one row per bean with name, kind, content, date and an
 * unread dot. The row's five views are cached in a tagged ViewHolder. The list starts empty and is
 * replaced whole by setData, which also redraws.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.PrizeInfoBean;

import java.util.ArrayList;

/**
 * Reward and penalty records; an unread one (status 0) shows a red dot.
 */
public class PrizeInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PrizeInfoBean> data;

    public PrizeInfoAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(ArrayList<PrizeInfoBean> data) {
        this.data = data;
        notifyDataSetChanged();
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
            // Inflated against the parent with attachToRoot false so the row keeps its own layout
            // parameters.
            view = LayoutInflater.from(context).inflate(R.layout.item_prize_info, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PrizeInfoBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        // Type 1 reads 表扬 in blue; every other type, not only 2, reads 批评 in orange.
        holder.tvType.setText(bean.getType() == 1 ? "表扬" : "批评");
        holder.tvType.setTextColor(Color.parseColor(bean.getType() == 1 ? "#11A8ED" : "#ED9D11"));
        holder.tvContent.setText(bean.getContent());
        holder.tvDate.setText(bean.getAddTime());
        // Any status other than 0 hides the dot with INVISIBLE, so the dot's space stays in the
        // row whether the record was read or not.
        holder.vRed.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        private TextView tvName, tvType, tvContent, tvDate;
        private View vRed;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvType = view.findViewById(R.id.tvType);
            tvContent = view.findViewById(R.id.tvContent);
            tvDate = view.findViewById(R.id.tvDate);
            vRed = view.findViewById(R.id.vRed);
        }
    }
}

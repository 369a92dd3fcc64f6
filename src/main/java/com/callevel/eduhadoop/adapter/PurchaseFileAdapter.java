/*
 * Turns PurchaseFileBean items into rows with a name and one action button. The button text comes
 * from the bean's down flag, isDown and progress, and taps on it go to DownListener as a position.
 * The adapter does not touch the beans, so progress changes on screen only after the caller
 * updates them and redraws.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.PurchaseFileBean;

import java.util.ArrayList;

/**
 * Purchase attachments. The row button downloads a file not yet saved (showing progress while it
 * runs) and opens one that is; the caller does either through DownListener.
 */
public class PurchaseFileAdapter extends BaseAdapter {

    public interface DownListener {
        void down(int position);
    }

    private Context context;
    private ArrayList<PurchaseFileBean> data;
    private DownListener listener;

    public PurchaseFileAdapter(Context context, ArrayList<PurchaseFileBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<PurchaseFileBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(DownListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so setData(null) empties the list.
        return data == null ? 0 : data.size();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_file, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PurchaseFileBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        // A down flag of 1 wins over an active download: downFlag 0, isDown true and progress 75
        // shows "75%", while downFlag 1 shows 打开 whatever the progress.
        if (bean.getDownFlag() == 1) {
            holder.tvBt.setText("打开");
        } else if (bean.isDown()) {
            holder.tvBt.setText(bean.getProgress() + "%");
        } else {
            holder.tvBt.setText("下载");
        }
        // Attached again on each bind so a recycled row reports the position it shows now; with no
        // listener set, the tap does nothing.
        holder.tvBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.down(i);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView tvName, tvBt;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvBt = view.findViewById(R.id.tvBt);
        }
    }
}

/*
 * Shows attachment rows from a FileDetailBean list and reports taps on each row's button to a
 * BtOnClickListener by position. The adapter never changes a bean; the button text follows each
 * bean's status, isDown and progress. Whatever runs the download must update those fields and then
 * call setData or notifyDataSetChanged before a change shows.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.FileDetailBean;

import java.util.ArrayList;

/**
 * Attachment rows: name, size and one button that reads 下载 (with the percentage while a download
 * runs) or 打开 once the file is local. The list is kept by reference.
 */
public class FileDetailsAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private Context context;
    private ArrayList<FileDetailBean> data = new ArrayList<>();
    private BtOnClickListener listener;

    public interface BtOnClickListener {
        void OnClick(int position);
    }

    public FileDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list rather than a copy; changes made through it show after
     * notifyDataSetChanged.
     */
    public ArrayList<FileDetailBean> getData() {
        return data;
    }

    public void setData(ArrayList<FileDetailBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(BtOnClickListener listener) {
        this.listener = listener;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_file_details, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FileDetailBean bean = data.get(i);
        holder.tvName.setText(bean.getFileName());
        holder.tvSize.setText(bean.getFileSize());
        // Status 1 wins over an active download: status 0, isDown true and progress 42 shows
        // "42%", while status 1 shows 打开 whatever the progress.
        if (bean.getStatus() == 1) {
            holder.tvDown.setText("打开");
        } else if (bean.isDown()) {
            holder.tvDown.setText(bean.getProgress() + "%");
        } else {
            holder.tvDown.setText("下载");
        }
        // The listener is set again on every bind so a recycled row reports its current position
        // i, not the one it was first made for; with no listener set, taps are ignored.
        holder.tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(i);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvSize;
        private TextView tvDown;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvSize = view.findViewById(R.id.tvSize);
            tvDown = view.findViewById(R.id.tvDown);
        }
    }
}

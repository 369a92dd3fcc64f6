/*
 * Backs a RecyclerView of tab titles from NewsTitleBean items. Each bind colours the title and
 * shows the underline from the bean's selected flag, and taps go to OnItemClickListener with the
 * row's position. The adapter itself changes no flag.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.NewsTitleBean;

import java.util.ArrayList;

/**
 * Horizontal tab strip; the selected tab is drawn from each bean's selected flag, so callers flip
 * the flags and call notifyDataSetChanged.
 */
public class NewsTitleAdapter extends RecyclerView.Adapter<NewsTitleAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before setData.
     */
    private ArrayList<NewsTitleBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public NewsTitleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list rather than a copy, so changing its beans changes what the next bind
     * draws.
     */
    public ArrayList<NewsTitleBean> getData() {
        return data;
    }

    public void setData(ArrayList<NewsTitleBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each tab is inflated against the parent with attachToRoot false, because RecyclerView
        // adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsTitleBean bean = data.get(position);
        holder.tvTitle.setText(bean.getTitle());
        // Selected tabs get blue text and a visible underline; the others get dark grey text and
        // an INVISIBLE underline, which still takes its space in the layout.
        holder.tvTitle.setTextColor(Color.parseColor(bean.isIsselected() ? "#11A8ED" : "#333333"));
        holder.line.setVisibility(bean.isIsselected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time from getAdapterPosition rather than from
                    // the bind argument, so it matches the item after inserts or moves. While the
                    // item is being removed it can be RecyclerView.NO_POSITION (-1), and that
                    // value is passed on as is.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private View line;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            line = view.findViewById(R.id.line);
        }
    }
}

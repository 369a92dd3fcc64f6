/*
 * Base adapter for lists of in/out records of any bean type. getView reuses rows through the
 * tagged ViewHolder and hands each bean to the subclass's bind. bind picks the fields and passes
 * them to show. show fills the head image, name, place and time, and turns the numeric type into
 * the subclass's in or out wording; AccessAdapter, for instance, supplies 进校 and 离校.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * In/out records: head, name, place and time, and whether the student came in (blue) or went out
 * (orange), in the words the subclass gives. The list is kept by reference.
 */
public abstract class AttendanceRecordAdapter<T> extends BaseAdapter {
    private Context context;
    private ArrayList<T> data;
    private String inText;
    private String outText;

    /**
     * Package-private, so only classes in this package can build it. inText and outText are the
     * labels show uses for type 1 and for every other type.
     */
    AttendanceRecordAdapter(Context context, ArrayList<T> data, String inText, String outText) {
        this.context = context;
        this.data = data;
        this.inText = inText;
        this.outText = outText;
    }

    public void setData(ArrayList<T> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_attendance_record, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bind(holder, data.get(i));
        return view;
    }

    /** Shows the record through {@link #show}. */
    abstract void bind(ViewHolder holder, T bean);

    void show(ViewHolder holder, String header, String name, String place, String time, int type) {
        Utils.loadHeadPic(context, header, holder.ivHead);
        holder.tvName.setText(name);
        holder.tvPlace.setText(place);
        holder.tvDate.setText(time);
        // Only type 1 counts as in. For example, type 1 shows inText in #11A8ED, while 0, 2 or any
        // other value shows outText in #ED9D11.
        holder.tvType.setText(type == 1 ? inText : outText);
        holder.tvType.setTextColor(Color.parseColor(type == 1 ? "#11A8ED" : "#ED9D11"));
    }

    /**
     * Static, so subclasses' bind methods can take it without an outer instance; its private
     * fields are read by show in the enclosing class.
     */
    static class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvPlace;
        private TextView tvDate;
        private TextView tvType;

        ViewHolder(View view) {
            ivHead = view.findViewById(R.id.ivHead);
            tvName = view.findViewById(R.id.tvName);
            tvPlace = view.findViewById(R.id.tvPlace);
            tvDate = view.findViewById(R.id.tvDate);
            tvType = view.findViewById(R.id.tvType);
        }
    }
}

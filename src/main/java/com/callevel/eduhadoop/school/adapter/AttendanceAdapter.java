/*
 * Lists attendance by date. Each row shows a date and, beneath it, a fully expanded nested list of
 * that date's AttendanceDetailsBean entries. The date strings and the detail lists are parallel
 * lists indexed by the same position. After layout, each row positions the cut-out of its
 * SharpLinearLayout and shows or hides the timeline lines above and below. It also sizes the lower
 * line to the card's height.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrevex.tonki.view.AllShowListView;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.AttendanceDetailsBean;
import com.zhaoxing.view.sharpview.SharpLinearLayout;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> data;
    private int type;
    /**
     * Must hold one entry per date at the matching index and stays null until the two-argument
     * setData runs; getView reads it for every row.
     */
    private ArrayList<ArrayList<AttendanceDetailsBean>> details;
    private ArrayList<String> itemdata;
    /**
     * Replaced on each bind, so it only ever refers to the nested adapter of the row bound last.
     */
    private AttendanceDetailsAdapter adapter;

    public ArrayList<String> getData() {
        return data;
    }

    /**
     * Copies into the existing date list and leaves details untouched, so the new dates must still
     * match the old detail lists index for index.
     */
    public void setData(ArrayList<String> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<String> data, ArrayList<ArrayList<AttendanceDetailsBean>> details) {
        this.data = data;
        this.details = details;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<String> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public AttendanceAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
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
            view = LayoutInflater.from(context).inflate(R.layout.item_attendance, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvDate.setText(data.get(i));
        holder.setData(i);
        return view;
    }

    class ViewHolder {
        private TextView tvDate;
        private SharpLinearLayout sharp_ll;
        private AllShowListView lv;
        private View lineTop;
        private View lineBt;

        public ViewHolder(View rootView) {
            lineTop = rootView.findViewById(R.id.lineTop);
            lineBt = rootView.findViewById(R.id.lineBt);
            tvDate = rootView.findViewById(R.id.tvDate);
            sharp_ll = rootView.findViewById(R.id.sharp_ll);
            lv = rootView.findViewById(R.id.lv);
        }

        public void setData(int position) {
            // A fresh nested adapter is built for every bind, so a recycled row never shows the
            // previous date's details.
            adapter = new AttendanceDetailsAdapter(context);
            adapter.setData(details.get(position));
            lv.setAdapter(adapter);
            // Posting waits for the nested list to be laid out, because its height is needed
            // below.
            lv.post(new Runnable() {
                @Override
                public void run() {
                    // 18 dp is divided by the list's height, e.g. at 3x density 54 px over a 540
                    // px list gives 0.1.
                    sharp_ll.getRenderProxy().setRelativePosition((float) ConvertUtils.dp2px(18) / lv.getHeight());//绘制镂空圆角的停靠位置
                    // The first row has nothing above it, so its upper line is hidden; likewise
                    // the last row hides its lower line, making the timeline start and end at the
                    // outer rows.
                    if (position == 0) {
                        lineTop.setVisibility(View.INVISIBLE);
                    } else {
                        lineTop.setVisibility(View.VISIBLE);
                    }

                    if (position == data.size() - 1) {
                        lineBt.setVisibility(View.INVISIBLE);
                    } else {
                        lineBt.setVisibility(View.VISIBLE);
                    }

                    // A second post reads the date and card heights once they are measured. The
                    // lower line becomes card height minus date height plus 10 dp, e.g. 300 minus
                    // 60 plus 30 px gives 270 px at 3x density.
                    tvDate.post(new Runnable() {
                        @Override
                        public void run() {
                            int dateHeight = tvDate.getHeight();
                            int sharpHeight = sharp_ll.getHeight();

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineBt.getLayoutParams();
                            params.height = sharpHeight - dateHeight + ConvertUtils.dp2px(10);
                            lineBt.setLayoutParams(params);
                        }
                    });
                }
            });
        }
    }
}

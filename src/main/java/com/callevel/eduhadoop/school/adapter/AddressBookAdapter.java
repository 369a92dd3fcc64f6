/*
 * Binds contact entries to list rows. Each row shows the name, a subtitle taken from the subject
 * or the role, a round head picture, and the user number as the phone text. A call icon dials that
 * number through Utils.callPhone. Rows are recycled through a ViewHolder kept in the view's tag,
 * and the holder reads the adapter's shared list directly.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ABbean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

public class AddressBookAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so the adapter can be shown before any data arrives. addData
     * appends into whichever list setData last installed.
     */
    private ArrayList<ABbean> data;

    public ArrayList<ABbean> getData() {
        return data;
    }

    public void setData(ArrayList<ABbean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ABbean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public AddressBookAdapter(Context context) {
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
        // Position doubles as id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_addressbook, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding is done by index, so the holder reads the current list at bind time rather than
        // a copied entry.
        holder.setData(i);
        return view;
    }

    class ViewHolder {
        private TextView tvContent;
        private TextView tvPhone;
        private ImageView ivIcon;
        private TextView tvName;
        private ImageView ivCall;

        public ViewHolder(View rootView) {
            ivIcon = rootView.findViewById(R.id.ivIcon);
            tvPhone = rootView.findViewById(R.id.tvPhone);
            ivCall = rootView.findViewById(R.id.ivCall);
            tvName = rootView.findViewById(R.id.tvName);
            tvContent = rootView.findViewById(R.id.tvContent);
        }

        public void setData(int position) {
            ABbean bean = data.get(position);
            tvName.setText(bean.getName());
            // When Utils.isEmpty reports the subject name as empty, the role name is shown.
            // Otherwise the subject name is shown with the 老师 suffix, e.g. a subject name X
            // becomes "X老师".
            if (Utils.isEmpty(bean.getSubjectName())) {
                tvContent.setText(bean.getRoleName());
            } else {
                tvContent.setText(bean.getSubjectName() + "老师");
            }
            Utils.loadHeadPic(context,bean.getHeader(),ivIcon);
            // This Glide request targets the same ImageView right after Utils.loadHeadPic,
            // cropping the image to a circle. It uses def_head both while loading and when loading
            // fails.
            Glide.with(context)
                    .load(data.get(position).getHeader())
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(ContextCompat.getDrawable(context, R.mipmap.def_head))
                            .error(ContextCompat.getDrawable(context, R.mipmap.def_head)))
                    .into(ivIcon);
            // The same user number shown here is the one dialled by the call icon.
            tvPhone.setText(bean.getUserNo());


            // A new listener replaces the one from the row this view showed before. It reads
            // data.get(position) when clicked, not at bind time, so it dials whatever entry sits
            // at that index at that moment.
            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.callPhone(context, data.get(position).getUserNo());
                }
            });
        }


    }
}

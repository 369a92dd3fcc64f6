/*
 * Feeds a contact list from the caller's ArrayList of ContactBean, one row per entry, reusing row
 * views through a ViewHolder kept in each view's tag.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.ContactBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * 通讯录联系人列表：姓名（家长通讯录无姓名时显示称谓）和手机号；点击由调用方处理
 */
public class AddressBookAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ContactBean> data;

    public AddressBookAdapter(Context context, ArrayList<ContactBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged, so the caller must
     * call it for the list to redraw.
     */
    public void setData(ArrayList<ContactBean> data) {
        this.data = data;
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
        // A null view means no recycled row is available, so the layout is inflated and its
        // ViewHolder stored as the tag; a recycled view gets its holder back through getTag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ContactBean bean = data.get(i);
        // The fallback is chosen per row by Utils.isEmpty on getName, not by which address book
        // the list came from.
        holder.tvName.setText(Utils.isEmpty(bean.getName()) ? bean.getPatriarchName() : bean.getName());
        holder.tvPhone.setText(bean.getUserNo());
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvPhone;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvPhone = view.findViewById(R.id.tvPhone);
        }
    }
}

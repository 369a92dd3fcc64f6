/*
 * Every bind goes through ViewHolder.setData, which sets a numbered heading, ties the title box to
 * its question through the EditText tag, attaches the option adapter kept on the bean, and wires
 * the delete and add-option taps. The listener gets only the row position; removing a question or
 * adding an option is left to the caller.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.IssueBean;

import java.util.ArrayList;

/**
 * 发布问卷时的问题列表。每行是一道题：题目输入框、选项列表（IssueoptionAdapter，随题目保存）、
 * "添加选项"和删除按钮。输入的题目直接写回 IssueBean。
 * setData 复制到自己的列表，addData 追加，getData 返回这份列表。
 */
public class IssueAdapter extends BaseAdapter {
    private Context context;
    /**
     * Although setData copies entries into this list, the IssueBean objects themselves are shared,
     * so titles typed here also change the beans in the list the caller passed in.
     */
    private ArrayList<IssueBean> data;
    private OnClickAllListener listener;

    public interface OnClickAllListener {
        void onIssueDel(int position);

        void onOptionAdd(int position);
    }

    public IssueAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setListener(OnClickAllListener listener) {
        this.listener = listener;
    }

    public ArrayList<IssueBean> getData() {
        return data;
    }

    public void setData(ArrayList<IssueBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<IssueBean> data) {
        this.data.addAll(data);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_issue, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvNumber;
        private ImageView ivDel;
        private EditText etTitle;
        private ListView lvOption;
        private LinearLayout llAddOption;

        ViewHolder(View view) {
            tvNumber = view.findViewById(R.id.tvNumber);
            ivDel = view.findViewById(R.id.ivDel);
            etTitle = view.findViewById(R.id.etTitle);
            lvOption = view.findViewById(R.id.lvOption);
            llAddOption = view.findViewById(R.id.llAddOption);
            // One watcher per row view; the row's current position is read from the tag, which is
            // set before the text on every bind.
            etTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Object tag = etTitle.getTag();
                    // The bounds check skips a tag that points past the end of the list, for
                    // example one left from a longer list after a question was removed.
                    if (tag != null && (int) tag < data.size()) {
                        data.get((int) tag).setTitle(s.toString());
                    }
                }
            });
        }

        void setData(final int position) {
            IssueBean bean = data.get(position);
            // Type 1 is labelled single choice and any other type multiple choice; position 0 is
            // shown as 问题1.
            tvNumber.setText("问题" + (position + 1) + (bean.getType() == 1 ? "  [单选]" : "  [多选]"));
            // The tag has to be set before setText, because setText fires afterTextChanged, which
            // writes into the question at the tag's position; with a stale tag, a reused row would
            // copy this title into another question.
            etTitle.setTag(position);
            etTitle.setText(bean.getTitle());
            // The option adapter is created once per question and kept on the bean, so every bind
            // reuses the same adapter and its list of options.
            if (bean.getAdapter() == null) {
                bean.setAdapter(new IssueoptionAdapter(context, bean.getOptions()));
            }
            lvOption.setAdapter(bean.getAdapter());
            // The options are refreshed on every bind, so options added to the bean's list since
            // the last bind are shown.
            bean.getAdapter().notifyDataSetChanged();
            // The click listeners are replaced on every bind so that they carry the row's current
            // position.
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onIssueDel(position);
                }
            });
            llAddOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onOptionAdd(position);
                }
            });
        }
    }
}

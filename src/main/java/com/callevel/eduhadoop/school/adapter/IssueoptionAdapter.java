/*
 * Shows an editable list of question options, each row with a label, a text field and a delete
 * icon. Binding a row writes its label back into the Issueoption through setOption: a letter from
 * Constant.ABC for the first 26 positions, and the 1-based number after that. Text typed into a
 * row is kept in saveMap by position and also copied into the item's answer, so a recycled row
 * gets back the right text. Deleting a row removes the item and shifts the saved texts down one
 * slot so each text stays with its option.
 */
package com.callevel.eduhadoop.school.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.Issueoption;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * description：新增问题选项
 */
@SuppressLint("UseSparseArrays")
public class IssueoptionAdapter extends BaseAdapter {
    private ArrayList<Issueoption> data;

    private Context context;

    /**
     * Typed text per row position. The EditText views are reused across positions, so this map,
     * not the view, holds each position's text.
     */
    private HashMap<Integer, String> saveMap = new HashMap<>();

    public IssueoptionAdapter(Context context, ArrayList<Issueoption> data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<Issueoption> getData() {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        IssueoptionAdapter.ViewHolder holder;
        // A new row is inflated only when no view is offered for reuse. Otherwise the holder
        // stored in the tag is reused and simply rebound to the new position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_issueoption, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (IssueoptionAdapter.ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvNumber;
        private ImageView ivDel;
        private EditText etOption;

        public ViewHolder(View view) {
            tvNumber = view.findViewById(R.id.tvNumber);
            ivDel = view.findViewById(R.id.ivDel);
            etOption = view.findViewById(R.id.etOption);
            etOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Puts the cursor after the trimmed text when the field gains focus. With
                        // trailing spaces the cursor lands before them, because the trimmed length
                        // is shorter.
                        etOption.setSelection(etOption.getText().toString().trim().length());
                    }
                }
            });
            // The watcher is attached once per holder. It reads the position from the EditText tag
            // when the text changes, so it follows whichever position the row is currently bound
            // to.
            etOption.addTextChangedListener(new MyTextChangedListener(this, saveMap));
        }

        public void setData(final int position) {
            // The label comes from Constant.ABC while the position is below 26; for example,
            // position 30 shows "选项31".
            tvNumber.setText("选项" + (position < 26 ? Constant.ABC[position] : position + 1));
            data.get(position).setOption((position < 26 ? Constant.ABC[position] : position + 1) + "");
            // The tag must be set before the text is changed below, because setting the text fires
            // afterTextChanged, which saves under the tagged position.
            etOption.setTag(position);
            // A row with no saved text is cleared, so a reused view shows no text left over from
            // another position.
            if (!TextUtils.isEmpty(saveMap.get(position))) {
                etOption.setText(saveMap.get(position));
            } else {
                etOption.getEditableText().clear();
            }
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps at least one option; deleting the last one only shows a toast.
                    if (data.size() == 1) {
                        ToastUtils.showShort("请至少保留一个选项");
                    } else {
                        data.remove(position);
                        //后续选项的输入内容前移
                        for (int k = position; k < data.size(); k++) {
                            saveMap.put(k, saveMap.get(k + 1));
                        }
                        // After the removal, data.size() equals the old last index, whose entry is
                        // now a duplicate and is dropped.
                        saveMap.remove(data.size());
                        // The refresh rebinds every row, which relabels the remaining options
                        // through setOption in setData.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public class MyTextChangedListener implements TextWatcher {
        public HashMap<Integer, String> contents;
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder, HashMap<Integer, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null && contents != null) {
                //更新map值
                int position = (int) holder.etOption.getTag();
                contents.put(position, s.toString());
                // Writing the answer into the item means getData() returns the typed text without
                // reading the views.
                data.get(position).setAnswer(s.toString());
            }
        }
    }
}

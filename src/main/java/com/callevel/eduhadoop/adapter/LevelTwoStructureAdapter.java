/*
 * Backs an ExpandableListView with TwoStructureBean groups and their ChildrenBean children. Groups
 * show a name and an arrow that follows the list's own expanded state, and children show a check
 * icon drawn from getChecked. Taps on either kind of row go to OnCListener as positions. The
 * adapter never edits the beans, so a change of selection must be made in the data and followed by
 * notifyDataSetChanged.
 */
package com.callevel.eduhadoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.TwoStructureBean;

import java.util.ArrayList;

/**
 * 两级部门结构：组为一级部门（展开/收起），子项为可勾选的下属部门。
 * 点击交给 OnCListener 处理；type 1 用方框图标，其余用圆形图标。
 */
public class LevelTwoStructureAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private ArrayList<TwoStructureBean> data;
    /**
     * Read only in getChildView and set once in the constructor, so a different icon style needs a
     * new adapter.
     */
    private int type;
    private OnCListener listener;

    /**
     * Callbacks carry only positions into data; the receiver looks up the bean itself.
     */
    public interface OnCListener {
        void onFirstClick(int groupPosition);

        void OnSecondClick(int groupPosition, int childPosition);
    }

    public LevelTwoStructureAdapter(Activity activity, ArrayList<TwoStructureBean> data, int type) {
        this.activity = activity;
        this.data = data;
        this.type = type;
    }

    public void setListener(OnCListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getChildren is null counts as having no children instead of failing;
        // getChild assumes a non-null list for every position counted here.
        return data.get(groupPosition).getChildren() == null ? 0 : data.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group: the first child of groups 0 and 2 both get id 0,
        // so ids are unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_level_two_group, null);
        }
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivArrow = view.findViewById(R.id.ivArrow);
        tvName.setText(data.get(groupPosition).getDeptName());
        // The arrow turns 180 degrees while the group is expanded and back to 0 when it is
        // collapsed. It reads the isExpanded argument, so a recycled view shows the state of the
        // group it now holds.
        ivArrow.setRotation(isExpanded ? 180 : 0);
        // The handler is replaced on each bind so the captured groupPosition matches the row now
        // shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFirstClick(groupPosition);
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_level_two_child, null);
        }
        TwoStructureBean.ChildrenBean child = data.get(groupPosition).getChildren().get(childPosition);
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivCheck = view.findViewById(R.id.ivCheck);
        tvName.setText(child.getDeptName());
        // Only getChecked equal to 1 shows the selected icon; any other value shows the unselected
        // one.
        boolean checked = child.getChecked() == 1;
        if (type == 1) {
            ivCheck.setImageResource(checked ? R.mipmap.box_seleted : R.mipmap.n_box_seleted);
        } else {
            ivCheck.setImageResource(checked ? R.mipmap.selected : R.mipmap.n_selected);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnSecondClick(groupPosition, childPosition);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

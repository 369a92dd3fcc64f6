/*
 * Drives an ExpandableListView over a StructureBean tree in which each second-level row draws its
 * third-level rows inside its own llThird container instead of as list rows. Open, closed and
 * checked marks are read from the beans (isOpen, getChecked), not from the list's expanded state.
 * Taps reach OnCListener as positions, and the adapter changes no bean, so the listener's owner
 * must update the beans and call setData or notifyDataSetChanged before a change shows.
 */
package com.callevel.eduhadoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.StructureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-level department tree: groups are the first level, children the second, and each child
 * lists its own departments (the third level) under it while it is open. The adapter only draws
 * the open and checked states; taps go to OnCListener, whose owner changes the beans. With type 2
 * departments can be picked, so second- and third-level rows show a check mark.
 */
public class StructureAdapter extends BaseExpandableListAdapter {

    public interface OnCListener {
        void onFirstClick(int group);

        void onSecondClick(int group, int child);

        /**
         * @param grandchild -1 picks the second-level department itself
         */
        void onThirdClick(int group, int child, int grandchild);
    }

    private Activity activity;
    private ArrayList<StructureBean> data;
    /**
     * Only 2 shows the check icons; any other value hides them, and hidden icons cannot be tapped.
     */
    private int type;
    private OnCListener listener;

    public StructureAdapter(Activity activity, ArrayList<StructureBean> data, int type) {
        this.activity = activity;
        this.data = data;
        this.type = type;
    }

    public void setData(ArrayList<StructureBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(OnCListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null tree counts as no groups, so setData(null) empties the list.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with null children counts as empty; getChild and getChildView assume a non-null
        // list for every position counted here.
        List<StructureBean.ChildrenBeanX> children = data.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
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
        // Ids restart at 0 in every group: the first child of groups 0 and 3 both get id 0, so ids
        // are unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_structure_first, parent, false);
        }
        // The arrow below follows bean.isOpen, not the isExpanded argument, so the bean's flag
        // must be kept in step with the list's expansion or the arrow shows the wrong state.
        StructureBean bean = data.get(groupPosition);
        ((TextView) view.findViewById(R.id.tvName)).setText(bean.getDeptName());
        ((TextView) view.findViewById(R.id.tvArrow)).setText(bean.isOpen() ? "▾" : "▸");
        // The row's own click handler passes the tap to onFirstClick, with groupPosition captured
        // for the row shown now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstClick(groupPosition);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_structure_second, parent, false);
        }
        StructureBean.ChildrenBeanX bean = data.get(groupPosition).getChildren().get(childPosition);
        // Computed once per bind and captured by the click handler, so a tap acts on the state
        // drawn at the last bind. A department with 3 sub-departments counts as having children;
        // an empty or null list does not.
        final boolean hasChildren = bean.getChildren() != null && bean.getChildren().size() > 0;
        ((TextView) view.findViewById(R.id.tvName)).setText(bean.getDeptName());
        TextView tvArrow = view.findViewById(R.id.tvArrow);
        // INVISIBLE rather than GONE keeps the arrow's space in rows without sub-departments.
        tvArrow.setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);
        tvArrow.setText(bean.isOpen() ? "▾" : "▸");
        ImageView ivCheck = view.findViewById(R.id.ivCheck);
        setCheck(ivCheck, bean.getChecked());
        // The check icon always picks the second-level department itself (grandchild -1), even
        // when it has sub-departments; a tap elsewhere on such a row only opens or closes it.
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThirdClick(groupPosition, childPosition, -1);
                }
            }
        });
        view.findViewById(R.id.llSecond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A department with sub-departments opens or closes; one without is picked.
                if (hasChildren) {
                    listener.onSecondClick(groupPosition, childPosition);
                } else {
                    listener.onThirdClick(groupPosition, childPosition, -1);
                }
            }
        });

        LinearLayout llThird = view.findViewById(R.id.llThird);
        // A recycled row may still hold third-level rows from another department, so the container
        // is cleared before anything is added.
        llThird.removeAllViews();
        llThird.setVisibility(hasChildren && bean.isOpen() ? View.VISIBLE : View.GONE);
        if (hasChildren && bean.isOpen()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Each third-level row is inflated with attachToRoot false and added by hand. With
            // isOpen true and 3 sub-departments, 3 rows are added, and tapping the second sends
            // onThirdClick(group, child, 1).
            for (int i = 0; i < bean.getChildren().size(); i++) {
                // Copied into a final local because the loop counter itself cannot be captured by
                // the anonymous listener.
                final int grandchild = i;
                StructureBean.ChildrenBeanX.ChildrenBean third = bean.getChildren().get(i);
                View row = inflater.inflate(R.layout.item_structure_third, llThird, false);
                ((TextView) row.findViewById(R.id.tvName)).setText(third.getDeptName());
                setCheck(row.findViewById(R.id.ivCheck), third.getChecked());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onThirdClick(groupPosition, childPosition, grandchild);
                        }
                    }
                });
                llThird.addView(row);
            }
        }
        return view;
    }

    /**
     * The image is set even when the icon is hidden. getChecked 1 shows the selected mark, and any
     * other value shows the unselected one.
     */
    private void setCheck(ImageView iv, int checked) {
        iv.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        iv.setImageResource(checked == 1 ? R.mipmap.selected : R.mipmap.n_seleted);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

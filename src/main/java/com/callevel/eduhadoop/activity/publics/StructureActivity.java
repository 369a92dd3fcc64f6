/*
 * Lets the user pick one department from a three-level tree passed as the "data" extra and shown
 * in an ExpandableListView. The adapter reports taps at each level through OnCListener.
 * First-level taps expand or collapse a group, second-level taps toggle a node's open flag, and
 * third-level taps mark one node as checked after clearing every other mark. On submit the checked
 * department id is posted on EventBus as an IdBean and the screen closes; without a pick only a
 * toast is shown.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.StructureAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.IdBean;
import com.callevel.eduhadoop.entity.StructureBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks one department from the tree passed as `data` (ArrayList of StructureBean); `type` goes to
 * the adapter (2 = departments can be picked). The pick is posted as an IdBean with the
 * department id, and the screen closes.
 */
public class StructureActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView lv;
    private StructureAdapter adapter;
    private ArrayList<StructureBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structure);
        // A missing extra becomes an empty list, so the adapter and the tree walks never see null.
        data = (ArrayList<StructureBean>) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new ArrayList<>();
        }
        setTitle("选择组织结构");
        lv = findViewById(R.id.lv);
        // The "type" extra defaults to 2 and is handed to the adapter unchanged.
        adapter = new StructureAdapter(this, data, getIntent().getIntExtra("type", 2));
        lv.setAdapter(adapter);
        event();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btSub).setOnClickListener(this);
        adapter.setListener(new StructureAdapter.OnCListener() {
            @Override
            public void onFirstClick(int group) {
                StructureBean bean = data.get(group);
                // The list's expansion and the bean's open flag are flipped together, so the flag
                // always matches what the list shows.
                if (bean.isOpen()) {
                    lv.collapseGroup(group);
                } else {
                    lv.expandGroup(group);
                }
                bean.setOpen(!bean.isOpen());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSecondClick(int group, int child) {
                StructureBean.ChildrenBeanX bean = data.get(group).getChildren().get(child);
                // Only the open flag is flipped here; nothing is expanded on the list itself, and
                // the refresh lets the adapter redraw from the flag.
                bean.setOpen(!bean.isOpen());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onThirdClick(int group, int child, int grandchild) {
                // A single department is picked, so every other mark is cleared first.
                clearChecked();
                StructureBean.ChildrenBeanX bean = data.get(group).getChildren().get(child);
                // A grandchild index of -1 means the second-level node itself was picked rather
                // than one of its children.
                if (grandchild == -1) {
                    bean.setChecked(1);
                } else {
                    bean.getChildren().get(grandchild).setChecked(1);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void clearChecked() {
        for (StructureBean bean : data) {
            // Groups without children are skipped; first-level groups carry no mark in this walk.
            if (bean.getChildren() == null) {
                continue;
            }
            for (StructureBean.ChildrenBeanX bx : bean.getChildren()) {
                bx.setChecked(0);
                if (bx.getChildren() != null) {
                    for (StructureBean.ChildrenBeanX.ChildrenBean b : bx.getChildren()) {
                        b.setChecked(0);
                    }
                }
            }
        }
    }

    /**
     * The id of the picked department, or null when none is picked.
     */
    private String getCheckedId() {
        for (StructureBean bean : data) {
            if (bean.getChildren() == null) {
                continue;
            }
            for (StructureBean.ChildrenBeanX bx : bean.getChildren()) {
                // The tree is walked in order, and a second-level node is checked before its own
                // children, so the first mark found wins; clearChecked keeps at most one mark.
                if (bx.getChecked() == 1) {
                    return bx.getDeptId();
                }
                if (bx.getChildren() != null) {
                    for (StructureBean.ChildrenBeanX.ChildrenBean b : bx.getChildren()) {
                        if (b.getChecked() == 1) {
                            return b.getDeptId();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btSub:
                    String id = getCheckedId();
                    // Utils.isEmpty covers the null returned when nothing is marked.
                    if (Utils.isEmpty(id)) {
                        Utils.toastShort(mContext, "请先选择部门");
                        return;
                    }
                    // Any subscriber registered on the default EventBus receives the picked id;
                    // the screen then closes.
                    EventBus.getDefault().post(new IdBean(id));
                    finishT();
                    break;
            }
        }
    }
}

/*
 * Lets the user pick a single department from a two-level list of TwoStructureBean groups, each
 * holding ChildrenBean children. The list comes from the data extra or, when that is absent, a
 * built-in sample with one group and four children. The adapter reports taps through OnCListener:
 * group taps toggle expansion, and child taps leave exactly one child checked. The submit button
 * posts the checked child's department id through EventBus and closes the page.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.LevelTwoStructureAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.IdBean;
import com.callevel.eduhadoop.entity.TwoStructureBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 多级部门结构，只是二级
 */

public class LevelTwoStructureActivity extends BaseActivity {

    private ExpandableListView lv;
    private Button btSub;
    private LevelTwoStructureAdapter adapter;
    private ArrayList<TwoStructureBean> data;
    private int id;
    private int type;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_two_structure);
        title = getIntent().getStringExtra("title");
        // A missing extra yields null here, which triggers the fallback list in init.
        data = (ArrayList<TwoStructureBean>) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", 0);
        init();
        event();

    }

    private void init() {
        title = Utils.isEmpty(title) ? "选择部门结构" : title;
        setTitle(title);
        if (data == null) {
            data = new ArrayList<>();
            TwoStructureBean group = new TwoStructureBean();
            group.setDeptName("学校部分结构");
            ArrayList<TwoStructureBean.ChildrenBean> list = new ArrayList<>();
            list.add(new TwoStructureBean.ChildrenBean("教务处"));
            list.add(new TwoStructureBean.ChildrenBean("办公室"));
            list.add(new TwoStructureBean.ChildrenBean("年级组"));
            list.add(new TwoStructureBean.ChildrenBean("政工处"));

            group.setChildren(list);
            data.add(group);
        }

        lv = findViewById(R.id.lv);
        adapter = new LevelTwoStructureAdapter(this, data, type);
        lv.setAdapter(adapter);
        btSub = findViewById(R.id.btSub);

        // Every group starts expanded, so all departments are visible without tapping.
        for (int i = 0; i < data.size(); i++)
            lv.expandGroup(i);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishT();
            }
        });

        btSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans groups in order and submits the first child whose checked flag is 1;
                // OnSecondClick keeps at most one such child.
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < data.get(i).getChildren().size(); j++) {
                        TwoStructureBean.ChildrenBean children = data.get(i).getChildren().get(j);
                        if (children.getChecked() == 1) {
                            // The id is turned into a string by concatenation, e.g. 12 becomes
                            // "12".
                            EventBus.getDefault().post(new IdBean("" + children.getDeptId()));
                            finishT();
                            // Returning stops the scan, so the toast below appears only when
                            // nothing is checked.
                            return;
                        }
                    }
                }
                Utils.toastShort(mContext, "请先选择" + title);
            }
        });
        adapter.setListener(new LevelTwoStructureAdapter.OnCListener() {
            @Override
            public void onFirstClick(int groupPosition) {
                // The toggle follows the bean's open flag and keeps it in step with the list's
                // expand or collapse call.
                if (!data.get(groupPosition).isOpen()) {
                    data.get(groupPosition).setOpen(true);
                    lv.expandGroup(groupPosition);
                } else {
                    data.get(groupPosition).setOpen(false);
                    lv.collapseGroup(groupPosition);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnSecondClick(int groupPosition, int childPosition) {

                // one department is chosen across all groups: the other groups' choices go
                for (TwoStructureBean group : data)
                    for (TwoStructureBean.ChildrenBean child : group.getChildren())
                        child.setChecked(0);
                TwoStructureBean bean = data.get(groupPosition);
                // Within the tapped group only childPosition gets 1; e.g. tapping child 2 of group
                // 0 in the sample list leaves its flags as 0, 0, 1, 0.
                for (int i = 0; i < bean.getChildren().size(); i++) {
                    if (childPosition == i)
                        bean.getChildren().get(i).setChecked(1);
                    else
                        bean.getChildren().get(i).setChecked(0);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}

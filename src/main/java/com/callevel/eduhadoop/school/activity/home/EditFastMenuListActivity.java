/*
 * Lets the user edit which shortcut menus appear on the home screen. Both lists load from the
 * stored menu control record. The upper grid (`delData`) can be reordered by dragging, and the
 * lower grid (`addData`) holds the remaining menus. The adapters call back through `doDel` to move
 * an item between the two lists and through `doTurn` to open a menu. The right-hand button toggles
 * edit mode on both adapters. Leaving edit mode writes both id lists to the database and shared
 * preferences, then posts an `AdjustMenuBean` event.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.SharedPreferences;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.AdjustMenuBean;
import com.callevel.eduhadoop.entity.MenuControlBean;
import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.MenuData;
import com.callevel.eduhadoop.school.adapter.EditFastMenuAdapter;
import com.callevel.eduhadoop.utils.Utils;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EditFastMenuListActivity extends BaseActivity implements View.OnClickListener, EditFastMenuAdapter.DoSomethingListener {

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mDelAdapter;
    private RecyclerView mineRv;
    private MenuControlBean menuControlBean;
    private DBAdapter dbAdapter;
    private RecyclerView.Adapter mAddAdapter;
    private RecyclerView moreRv;
    private RecyclerView.LayoutManager layoutManager2;
    private TextView tvRight;
    private boolean isEdit = false;
    private EditFastMenuAdapter mineAdapter, moreAdapter;
    private ArrayList<ShortcutMenuBean> delData;
    private ArrayList<ShortcutMenuBean> addData;
    private EditFastMenuAdapter.DoSomethingListener listener;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_fast_menu_list);
        init();
        event();
    }

    /**
     * `getData` must run before the adapters are built, because both adapters take `delData` and
     * `addData` at construction.
     */
    private void init() {
        setTitle("设置快捷栏");

        dbAdapter = new DBAdapter(mContext);
        menuControlBean = dbAdapter.getAuthDataByUid();
        sp = getSharedPreferences("eduhadoop", MODE_PRIVATE);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("编辑");
        tvRight.setVisibility(View.VISIBLE);
        mineRv = findViewById(R.id.mineRv);
        moreRv = findViewById(R.id.moreRv);

        // Both grids use four columns.
        mLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        layoutManager2 = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z3));
        // Dragging starts only after a 750 ms long press. The dragged item is shown scaled to 1.3,
        // at alpha 0.8 and rotated 15 degrees.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setLongPressTimeout(750);
        mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);
        mRecyclerViewDragDropManager.setDraggingItemAlpha(0.8f);
        mRecyclerViewDragDropManager.setDraggingItemScale(1.3f);
        mRecyclerViewDragDropManager.setDraggingItemRotation(15.0f);
        getData();

        mineAdapter = new EditFastMenuAdapter(delData);
        mineAdapter.setListener(this);
        // Only the upper adapter is wrapped by the drag manager. The lower grid uses its adapter
        // directly, so its items cannot be dragged.
        mDelAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mineAdapter);

        final DraggableItemAnimator animator = new DraggableItemAnimator();

        mineRv.setLayoutManager(mLayoutManager);
        mineRv.setAdapter(mDelAdapter);
        mineRv.setItemAnimator(animator);

        moreAdapter = new EditFastMenuAdapter(addData);
        moreAdapter.setListener(this);
        moreRv.setLayoutManager(layoutManager2);
        moreRv.setAdapter(moreAdapter);
        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
            mineRv.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z1)));
        }

        // Drag handling is attached only to the upper grid, after its wrapped adapter and animator
        // are set.
        mRecyclerViewDragDropManager.attachRecyclerView(mineRv);
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Both lists come from the same three id strings of the stored record. Mode 1 yields the upper
     * list and mode 2 the lower list.
     */
    private void getData() {

        delData = MenuData.getCurrentMenu(menuControlBean.getAllids(), menuControlBean.getHomeids(), menuControlBean.getMoreids(), 1);
        addData = MenuData.getCurrentMenu(menuControlBean.getAllids(), menuControlBean.getHomeids(), menuControlBean.getMoreids(), 2);

    }


    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvRight.setOnClickListener(this);

    }

    /**
     * The back arrow leaves through `finishT`. The right-hand button switches between viewing and
     * editing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                if (isEdit) {
                    isEdit = false;
                    tvRight.setText("编辑");
                    //编辑状态下保存的数据
                    StringBuilder homeids = new StringBuilder();
                    for (int i = 0; i < delData.size(); i++) {
                        if (i == 0) {
                            homeids.append(delData.get(i).getId());
                        } else {
                            homeids.append("," + delData.get(i).getId());
                        }
                    }
                    menuControlBean.setHomeids(homeids.toString());
                    StringBuilder moreids = new StringBuilder();
                    for (int i = 0; i < addData.size(); i++) {
                        if (i == 0) {
                            moreids.append(addData.get(i).getId());

                        } else {
                            moreids.append("," + addData.get(i).getId());

                        }
                    }
                    menuControlBean.setMoreids(moreids.toString());
                    // Saves only when at least one of the two lists has ids. The lower list's ids
                    // are also stored in preferences under `MenuData.parents_key`.
                    if (!Utils.isEmpty(menuControlBean.getHomeids()) || !Utils.isEmpty(menuControlBean.getMoreids())) {
                        dbAdapter.changeMenuData(menuControlBean.getHomeids(), menuControlBean.getMoreids());
                        sp.edit().putString(MenuData.parents_key, moreids.toString()).apply();
                        Log.e("YSF1", "我是保存的" + menuControlBean.getHomeids() + "&&&" + menuControlBean.getMoreids());
                        //刷新首页快捷栏
                        EventBus.getDefault().post(new AdjustMenuBean());
                    }
                } else {
                    isEdit = true;
                    tvRight.setText("完成");
                }
                // Runs in both branches, so both adapters always match the button's current mode.
                mineAdapter.setEdit(isEdit);
                moreAdapter.setEdit(isEdit);

                break;
        }
    }

    /**
     * `isDele` 1 moves an upper item to the end of the lower list with type 0. Any other value
     * moves a lower item to the end of the upper list with type 1.
     */
    @Override
    public void doDel(int position, int isDele) {
        if (isDele == 1) {//1删除到下方，2添加到上方
            ShortcutMenuBean bean = delData.remove(position);
            bean.setType(0);
            addData.add(bean);
        } else {
            // The upper list is capped at 7 items. The check returns before anything is removed,
            // so a refused move leaves both lists unchanged.
            if (delData.size() == 7) {
                Utils.toastShort(mContext, "首页最多添加7个菜单");
                return;
            }
            ShortcutMenuBean bean = addData.remove(position);
            bean.setType(1);
            delData.add(bean);
        }
        // The upper grid is refreshed through its wrapped adapter, because that wrapper is the
        // adapter set on `mineRv`.
        mDelAdapter.notifyDataSetChanged();
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Opening a menu is delegated to `MenuData` with this activity and the menu id.
     */
    @Override
    public void doTurn(int menuId) {
        MenuData.startActivity(this, menuId);
    }

}

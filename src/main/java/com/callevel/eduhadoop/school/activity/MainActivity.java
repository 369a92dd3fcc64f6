package com.callevel.eduhadoop.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.UnReadBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;
import com.callevel.eduhadoop.school.entity.ClassBean;
import com.callevel.eduhadoop.school.fragment.main.MainFragment;
import com.callevel.eduhadoop.school.receiver.TagAliasOperatorHelper;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Without a login it opens LoginActivity; otherwise it hosts MainFragment (the bottom
 * tabs), keeps the menu unread counts in Constant.unReadBean and holds the drawer where the
 * teacher chooses the current class (Constant.NOW_CLASS_ID / NOW_CLASS_NAME).
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ListView lvClass;
    private ArrayList<ClassBean> classList = new ArrayList<>();
    private ArrayList<String> classNames = new ArrayList<>();
    private ArrayAdapter<String> classAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SPUtils.getInstance().getBoolean(Constant.ISLOGIN)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initDrawer();
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
        // After a login the user's uid becomes this device's push alias, once (logout removes it).
        if (!SPUtils.getInstance().getBoolean(Constant.AliasKey)) {
            TagAliasOperatorHelper.getInstance().onTagAliasAction(true, SPUtils.getInstance().getString("uid"));
        }
        getUnRead();
        // Role 13 has no class tab, so it has no class to choose.
        if (SPUtils.getInstance().getInt("roleId") != 13) {
            getClassList();
        }
    }

    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        lvClass = findViewById(R.id.lvClass);
        lvClass.setEmptyView(findViewById(R.id.tvNoClass));
        classAdapter = new ArrayAdapter<>(this, R.layout.item_drawer_class, R.id.tvName, classNames);
        lvClass.setAdapter(classAdapter);
        lvClass.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseClass(position);
            }
        });
        // The drawer opens only from the class tab (showDrawerlayout), not by a swipe on other tabs;
        // while it is open the user may swipe or tap outside to close it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    /**
     * Opens the drawer with the teacher's classes. The drawer opens and closes at once, without
     * the slide, so its state never waits on animation frames.
     */
    public void showDrawerlayout() {
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    /**
     * Makes the class the current one and tells the class tab (ClassBean event).
     */
    private void chooseClass(int position) {
        ClassBean bean = classList.get(position);
        Constant.NOW_CLASS_ID = bean.getClassId();
        Constant.NOW_CLASS_NAME = bean.getClassName();
        lvClass.setItemChecked(position, true);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        EventBus.getDefault().post(bean);
    }

    /**
     * Loads the teacher's classes into the drawer and chooses the first one.
     */
    private void getClassList() {
        OkGo.<String>get("https://school-api.example/baseapi/classInfo/getTeacherClassList")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Utils.isOk(jsonObject)) {
                                ArrayList<ClassBean> list = Utils.getGson().fromJson(jsonObject.optString("data"),
                                        new TypeToken<ArrayList<ClassBean>>() {
                                        }.getType());
                                classList.clear();
                                classNames.clear();
                                if (list != null) {
                                    classList.addAll(list);
                                }
                                for (ClassBean bean : classList) {
                                    classNames.add(Utils.getNotEmpty(bean.getGradeName()) + bean.getClassName());
                                }
                                classAdapter.notifyDataSetChanged();
                                if (!classList.isEmpty()) {
                                    chooseClass(0);
                                } else {
                                    // No class of this user: drop one chosen before (an earlier login).
                                    Constant.NOW_CLASS_ID = "";
                                    Constant.NOW_CLASS_NAME = "";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Loads the unread count of every menu into Constant.unReadBean and posts it to the home and
     * class tabs.
     */
    public void getUnRead() {
        OkGo.<String>get("https://campus-api.example/systemapi/message/getUnReadNum")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Utils.isOk(jsonObject)) {
                                // The response's "data" array is UnReadBean's data list.
                                UnReadBean bean = Utils.getGson().fromJson(response.body(), UnReadBean.class);
                                if (bean != null && bean.getData() != null) {
                                    Constant.unReadBean = bean;
                                    EventBus.getDefault().post(bean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            return;
        }
        super.onBackPressed();
    }
}

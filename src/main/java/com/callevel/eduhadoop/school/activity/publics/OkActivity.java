/*
 * Shows a success screen after an action: the int extra "type" picks the title, message and
 * confirm-button label in inits(), and back() later uses the same value to decide how to leave.
 * The hardware back key, the back icon and the confirm button all lead to back(), which finishes
 * the screen. For some types it also posts an OkEvent on the default EventBus. For type 5 it
 * clears the stored login flag and restarts at LoginActivity. Type 4 additionally reveals the
 * price row.
 */
package com.callevel.eduhadoop.school.activity.publics;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

public class OkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 0 when the extra is absent. Neither switch has a case for 0 or for any value
     * outside 1 to 15, so such a screen keeps the layout's own texts and its buttons close
     * nothing.
     */
    private int type = 0;
    private TextView tvContent;
    private Button btConfirm;
    /**
     * Hidden by default in this code's flow; only type 4 makes it visible.
     */
    private LinearLayout llPrice;
    private TextView tvPrice;
    private TextView tvRecharge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok);
        // inits() must run before event(), because event() registers a listener on btConfirm,
        // which is only assigned in inits(); the reverse order would hit a null reference.
        inits();
        event();
    }

    private void inits() {

        type = getIntent().getIntExtra("type", 0);
        tvContent = findViewById(R.id.tvContent);
        btConfirm = findViewById(R.id.btConfirm);
        llPrice = findViewById(R.id.llPrice);
        tvPrice = findViewById(R.id.tvPrice);
        tvRecharge = findViewById(R.id.tvRecharge);
        // Each case sets the title, the message and the button label together; several types share
        // a title but differ in message, e.g. 2, 6, 7, 10 and 14 all use the same title.
        switch (type) {
            case 1:
                setTitle("修改成功");
                tvContent.setText("修改卡密成功");
                btConfirm.setText("返回卡务管理");
                break;
            case 2:
                setTitle("提交成功");
                tvContent.setText("留言提交成功");
                btConfirm.setText("去看看");
                break;
            case 3:
                setTitle("缴费成功");
                tvContent.setText("恭喜您缴费成功");
                btConfirm.setText("查看支付凭证");
                break;
            case 4:
                setTitle("充值成功");
                tvContent.setText("您已充值成功");
                btConfirm.setText("返回卡务管理");
                // The recharge case is the only one that changes visibility, so the price row
                // appears for type 4 alone.
                llPrice.setVisibility(View.VISIBLE);
                break;
            case 5:
                setTitle("设置成功");
                tvContent.setText("设置成功");
                btConfirm.setText("去登录");
                break;
            case 6:
                setTitle("提交成功");
                tvContent.setText("您已提交审批");
                btConfirm.setText("去看看");
                break;
            case 7:
                setTitle("提交成功");
                tvContent.setText("您的报修已提交\n工作人员会尽快联系您");
                btConfirm.setText("去看看");
                break;
            case 8:
                setTitle("发布成功");
                tvContent.setText("问卷发布成功！");
                btConfirm.setText("去看看");
                break;
            case 9:
                setTitle("留言反馈");
                tvContent.setText("反馈提交成功！");
                btConfirm.setText("返回个人中心");
                break;
            case 10:
                setTitle("提交成功");
                tvContent.setText("问卷提交成功\n感谢您对我们工作的配合！");
                btConfirm.setText("返回");
                break;
            case 11:
                setTitle("回复成功");
                tvContent.setText("您已回复成功");
                btConfirm.setText("去查看");
                break;
            case 12:
                setTitle("发布成功");
                tvContent.setText("通知发布成功！");
                btConfirm.setText("去查看");
                break;
            case 13:
                setTitle("发布成功");
                tvContent.setText("作业发布成功！");
                btConfirm.setText("去查看");
                break;
            case 14:
                setTitle("提交成功");
                tvContent.setText("您已提交请假申请！");
                btConfirm.setText("去查看");
                break;

            case 15:
                setTitle("班次结束");
                tvContent.setText("恭喜您已完成本班次跟车！");
                btConfirm.setText("查看跟车记录");
                break;
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btConfirm.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning false here still skips super.onKeyDown, so the default finish does not
            // run; back() closes the screen of every type from 1 to 15.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The click is acted on only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true; a
        // false result drops the click without any effect.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (view.getId()) {
                // Both views share one path, so the confirm button and the back icon behave
                // identically for a given type.
                case R.id.btConfirm:
                case R.id.ivBack:
                    back();
                    break;
            }
        }
    }

    /**
     * The posted OkEvent does not always carry the screen's own type: types 6, 7, 12, 13 and 14
     * pass their type through, while 8, 10 and 11 map to fixed codes. For example, a type 8 screen
     * posts OkEvent(3), so subscribers see 3, not 8.
     */
    private void back() {
        switch (type) {
            case 1:
                finishT();
                break;
            case 5:
                // For type 5 the login flag is stored as false first, then every open activity is
                // finished, and LoginActivity is started from this context so the user lands on a
                // fresh login screen.
                SPUtils.getInstance().put("isLogin", false);
                ActivityUtils.finishAllActivities();
                startActivityT(new Intent(this, LoginActivity.class));
                break;
            case 6:
                finishT();
                EventBus.getDefault().post(new OkEvent(type));
                break;
            case 12:
                finishT();
                EventBus.getDefault().post(new OkEvent(type));
                break;
            case 13:
                finishT();
                EventBus.getDefault().post(new OkEvent(type));
                break;
            case 14:
                finishT();
                EventBus.getDefault().post(new OkEvent(type));
                break;
            case 7:
                finishT();
                EventBus.getDefault().post(new OkEvent(type));
                break;
            case 8:
                finishT();
                EventBus.getDefault().post(new OkEvent(3));
                break;
            case 10:
                finishT();
                EventBus.getDefault().post(new OkEvent(4));
                break;

            // These types only finish the screen and post nothing.
            case 2:
            case 3:
            case 4:
            case 9:
            case 15:
                finishT();
                break;

            case 11:
                finishT();
                EventBus.getDefault().post(new OkEvent(5));
                break;
        }

    }
}

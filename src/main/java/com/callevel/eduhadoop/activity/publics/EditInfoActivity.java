/*
 * Lets the user edit one text value and returns it to the caller through EventBus rather than an
 * activity result. The title extra names the field being edited and defaults to a generic label,
 * and the content extra pre-fills the input. Saving posts an EditInfoBean carrying the trimmed
 * text and the title, so subscribers can tell which field changed.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.View;

import com.garrevex.tonki.view.ClearEditText;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.EditInfoBean;
import com.callevel.eduhadoop.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改信息页面
 */

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private String title;
    private String content;
    private ClearEditText etInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        init();
        event();
    }

    private void init() {
        title = Utils.isEmpty(title) ? "修改" : title;
        setTitle(title);
        setSave("保存");
        etInfo = findViewById(R.id.etInfo);
        etInfo.setHint("请输入" + title + "信息");
        if (!Utils.isEmpty(content)) {
            etInfo.setText(content);
            // Places the cursor after the pre-filled text.
            etInfo.setSelection(content.length());
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            // Going back posts nothing, so the caller keeps its old value.
            finish();
        } else if (id == R.id.tvRight) {
            //保存
            String trim = etInfo.getText().toString().trim();
            // Whitespace-only input counts as empty, because the text is trimmed before the check.
            if (Utils.isEmpty(trim)) {
                Utils.toastShort(mContext, "请先输入" + title);
                return;
            }
            EditInfoBean infoBean = new EditInfoBean();
            infoBean.setContent(trim);
            infoBean.setTitle(title);
            EventBus.getDefault().post(infoBean);
            finishT();
        }
    }
}

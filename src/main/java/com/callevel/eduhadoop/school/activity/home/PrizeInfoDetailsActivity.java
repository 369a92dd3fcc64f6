/*
 * Shows one praise-or-criticism record passed as the serializable "bean" extra: the name, the
 * content, and a type label with a matching face image. When the extra is missing, nothing is
 * filled in and the layout's defaults stay; the back icon closes the screen.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.PrizeInfoBean;
import com.callevel.eduhadoop.school.R;

public class PrizeInfoDetailsActivity extends BaseActivity implements View.OnClickListener {
    private PrizeInfoBean bean;
    private TextView tvName, tvType, tvContent;
    private ImageView ivFace;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_info_details);
        bean = (PrizeInfoBean) getIntent().getSerializableExtra("bean");
        inits();
        event();
    }

    private void inits() {
        setTitle("详情");
        tvName = findViewById(R.id.tvName);
        tvType = findViewById(R.id.tvType);
        tvContent = findViewById(R.id.tvContent);
        ivFace = findViewById(R.id.ivFace);
        if(bean!=null){
            setUi();
        }
    }

    private void setUi() {
        tvName.setText(bean.getName());
        // Only type 1 counts as praise, showing "表扬" with the smile image; every other type,
        // including 0, shows "批评" with the cry image.
        tvType.setText(bean.getType() == 1?"表扬":"批评");
        ivFace.setImageResource(bean.getType() == 1?R.mipmap.smile:R.mipmap.cry);
        tvContent.setText(bean.getContent());
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back click takes effect only when isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;

                default:
                    break;
            }
        }
    }
}

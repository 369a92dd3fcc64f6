/*
 * Shows one card's details as four read-only rows. The values come from the CardBean passed in the
 * intent under "bean". getData first builds the rows with only their labels, then copies the
 * values from the bean. When no bean arrives, the rows keep just their labels.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.callevel.eduhadoop.adapter.ItemAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ItemBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.CardBean;

import java.util.ArrayList;

public class CardDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv;
    private ArrayList<ItemBean> data;
    private ItemAdapter adapter;
    private CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        // Null when the intent has no "bean" extra. getData then leaves every row without a value.
        cardBean = (CardBean) getIntent().getSerializableExtra("bean");
        init();
        event();
    }

    private void init() {
        setTitle("卡务信息");
        lv = findViewById(R.id.lv);
        // getData has to run before the adapter is built, because it creates the list the adapter
        // receives.
        getData();
        adapter = new ItemAdapter(mContext, data);
        lv.setAdapter(adapter);
    }

    private void getData() {
        data = new ArrayList<>();
        ItemBean item0 = new ItemBean();
        item0.setCanDo(false);
        item0.setName("卡号");
        data.add(item0);

        ItemBean item1 = new ItemBean();
        item1.setCanDo(false);
        item1.setName("姓名");
        data.add(item1);

        ItemBean item2 = new ItemBean();
        item2.setCanDo(false);
        item2.setName("班级");
        data.add(item2);
        ItemBean item3 = new ItemBean();
        item3.setCanDo(false);
        item3.setName("卡状态");

        data.add(item3);

        // Rows are filled by index, so the order the items were added above must stay: card
        // number, name, class, then status.
        if (cardBean != null) {
            data.get(0).setDesc(cardBean.getCardId());
            data.get(1).setDesc(cardBean.getName());
            data.get(2).setDesc(cardBean.getClassName());
            // Status 0 shows the normal label, 2 is overwritten just below with the closed-account
            // label, and any other value shows the reported-lost label.
            data.get(3).setDesc(cardBean.getCardStatus() == 0 ? "正常" : "挂失");
            if (cardBean.getCardStatus() == 2) {
                data.get(3).setDesc("销户");
            }

        }


    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishT();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}

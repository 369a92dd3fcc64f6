/*
 * Tops up a card's balance, keeping amounts internally as integer hundredths of the currency unit.
 * The starting balance and cardId come from the intent. The pay button validates the typed amount,
 * converts it to hundredths and calls addInpourOrder, which creates a server order. The returned
 * order id then goes to PayWebActivity when status is 1, or to rechargeByAlipay, which fetches a
 * signed order string and runs the Alipay PayTask on a worker thread. Success arrives either as a
 * WxPayBean event in wxPayResult or as resultStatus 9000 in mHandler; both add chargeMoney to
 * money, refresh the balance label and post a RechargeBean. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.callevel.eduhadoop.school.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PayWebActivity;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.RechargeBean;
import com.callevel.eduhadoop.entity.WxPayBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText etMoney;
    private LinearLayout llWeChat, llAlipay;
    private ImageView ivWeChat, ivAlipay;
    /**
     * Besides choosing the path taken after the order is created, status sets the payWay form
     * value: 1 sends "2", and anything else sends "1".
     */
    private int status = 1;//1微信 2支付宝
    private String cardId;
    private ProgressDialog progressDialog;
    private String orderInfo;
    /**
     * The what value attached to each Alipay result message sent to mHandler.
     */
    private int SDK_PAY_FLAG = 1;
    private Button btPay;
    private TextView tvMoney;
    /**
     * money is the displayed balance in hundredths, starting from the intent extra; chargeMoney
     * holds the last order's amount in hundredths and is added to money only on a reported
     * success.
     */
    private int money, chargeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        inits();
        event();
        // Registration comes after inits, so tvMoney and money are set before any wxPayResult
        // event can be handled.
        EventBus.getDefault().register(this);
    }


    /**
     * 微信支付结果通知方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayBean data) {
        LogUtils.e("YSFwxPayResult:" + data.getStatus());
        // The isNumeric check comes first, so a non-numeric status is ignored instead of making
        // parseInt throw NumberFormatException.
        if (Utils.isNumeric(data.getStatus()) && Integer.parseInt(data.getStatus()) == 1) {
            ToastUtils.showShort("支付成功");
            /**支付成功刷新内网钱包余额*/
            money = money + chargeMoney;
            // The balance is kept in hundredths and divided only for display; 5000 plus a 1250
            // charge gives 6250, shown as 62.5 formatted.
            tvMoney.setText("可用余额：￥ " + Utils.get2DecimalFormat(money * 1.0 / 100));
            // Listeners receive the new balance as a float in whole currency units, not in
            // hundredths.
            EventBus.getDefault().post(new RechargeBean(money * 1.0f / 100));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the registration made in onCreate, so the bus stops delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void inits() {
        setTitle("充值");

        cardId = getIntent().getStringExtra("cardId");
        // The balance falls back to 0 when the caller passes no money extra.
        money = getIntent().getIntExtra("money", 0);
        tvMoney = findViewById(R.id.tvMoney);
        etMoney = findViewById(R.id.etMoney);
        Utils.setPricePoint(etMoney);
        llWeChat = findViewById(R.id.llWeChat);
        llAlipay = findViewById(R.id.llAlipay);
        ivAlipay = findViewById(R.id.ivAlipay);
        ivWeChat = findViewById(R.id.ivWeChat);
        btPay = findViewById(R.id.btPay);

        tvMoney.setText("可用余额：￥ " + Utils.get2DecimalFormat(money * 1.0 / 100));
        progressDialog = new ProgressDialog(this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        btPay.setOnClickListener(this);

        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The pay button is enabled only while the input is non-empty according to
                // Utils.isEmpty.
                btPay.setEnabled(!Utils.isEmpty(editable.toString()));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // As in the rest of the screen, the actions run only when isFastDoubleClick returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick())
            switch (view.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.llWeChat:
                    setStatus(1);
                    break;
                case R.id.llAlipay:
                    setStatus(2);
                    break;
                case R.id.btPay:
                    /**status 为0说明未选择支付方式*/
                    if (status == 0) {
                        Utils.toastShort(mContext, "请先选择支付方式");
                        return;
                    }

                    String s = etMoney.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        etMoney.setShakeAnimation();
                        ToastUtils.showShort("请输入充值金额");
                        return;
                    }
                    // A trailing decimal point is dropped before parsing, so an input of "12." is
                    // read as 12.
                    if (s.endsWith(".")) {
                        s = s.substring(0, s.length() - 1);
                    }
                    try {
                        // This local money is in whole currency units and hides the balance field;
                        // any parse failure goes to the catch, which shakes the field and shows a
                        // format error.
                        float money = Float.parseFloat(s);
                        if (money == 0) {
                            ToastUtils.showShort("充值金额不能为0");
                            return;
                        }
                        /**充值*/
                        addInpourOrder(money);

                    } catch (Exception e) {
                        etMoney.setShakeAnimation();
                        ToastUtils.showShort("金额格式不正确");
                    }
                    break;
            }
    }

    private void addInpourOrder(float money) {
        progressDialog.show();
        // 元转分，四舍五入避免浮点误差
        chargeMoney = Math.round(money * 100);
        OkGo.<String>post("https://edu.example/cardapi/card/addInpourOrder")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("cardId", cardId)
                .params("amount", chargeMoney)
                .params("payWay", status == 1 ? 2 + "" : 1 + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The new order's id is read from data; optInt gives 0 if the
                                    // field is missing or not numeric.
                                    int orderId = jsonObject.optInt("data");
                                    if (status == 1) {
                                        // For status 1, payment happens in PayWebActivity with the
                                        // order id, schoolId "0", the saved token and type "2"; in
                                        // this class, the balance for this path changes only in
                                        // wxPayResult.
                                        startActivity(new Intent(mContext, PayWebActivity.class)
                                                .putExtra("orderId", orderId + "")
                                                .putExtra("schoolId", "0")
                                                .putExtra("token", SPUtils.getInstance().getString("token"))
                                                .putExtra("type", "2"));
                                    } else {
                                        rechargeByAlipay(orderId);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Fetches the signed order string for the given order from the server and starts the Alipay
     * SDK with it.
     */
    private void rechargeByAlipay(int orderId) {
        HttpParams params = new HttpParams();
        params.put("orderId", orderId + "");
        params.put("schoolId", "0");
        OkGo.<String>get("https://edu.example/cardapi/pay/ali/cardInpourOrder")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The order string is kept in a field so the pay runnable can
                                    // read it from the worker thread.
                                    orderInfo = jsonObject.optString("data");
                                    LogUtils.e("YSForderInfo", orderInfo);
                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(RechargeActivity.this);
                                            // payV2 blocks until the user finishes or leaves the
                                            // payment, which is why it runs off the main thread;
                                            // the true argument asks the SDK to show its loading
                                            // view.
                                            Map<String, String> result = alipay.payV2(orderInfo, true);

                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            // The result map goes through mHandler, so the toast
                                            // and the TextView update run on the main thread.
                                            mHandler.sendMessage(msg);
                                        }
                                    };

                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it; as a field
     * initializer, that is the thread constructing the activity, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /**获取支付回调返回结果*/
            Map<String, String> map = (Map<String, String>) msg.obj;
            // This local status is the Alipay result code as a string and hides the payment-method
            // field; codes other than 6001 and 9000 produce no message and leave the balance
            // unchanged.
            String status = map.get("resultStatus");
            /**
             * 9000 支付成功
             * 6001 取消支付
             */
            if (status.equals("6001")) {
                Utils.toastShort(mContext, "取消支付");
            } else if (status.equals("9000")) {
                /**支付成功刷新账户余额*/
                Utils.toastShort(mContext, "支付成功");
                money = money + chargeMoney;
                tvMoney.setText("可用余额：￥ " + Utils.get2DecimalFormat(money * 1.0 / 100));
                // Same update as in wxPayResult: chargeMoney is added to money in hundredths, and
                // the new balance is broadcast in whole currency units.
                EventBus.getDefault().post(new RechargeBean(money * 1.0f / 100));
            }
        }
    };

    /**
     * Requests the status-1 payment endpoint for an order id with schoolId 0; the response is only
     * logged and passed to Utils.isOk, and nothing on screen changes.
     */
    private void rechargeByWx(String orderId) {
        HttpParams params = new HttpParams();
        params.put("orderId", orderId);
        params.put("schoolId", 0);
        OkGo.<String>get("https://edu.example/cardapi/pay/weixin/cardInpourOrder")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                LogUtils.e("YSF", object.toString());
                                Utils.isOk(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }


    /**
     * Stores the chosen method and swaps the two check icons, so for 1 or 2 exactly one option
     * appears selected.
     */
    private void setStatus(int s) {
        status = s;
        ivWeChat.setImageResource(s == 1 ? R.mipmap.selected : R.mipmap.n_seleted);
        ivAlipay.setImageResource(s == 2 ? R.mipmap.selected : R.mipmap.n_seleted);
    }
}

/*
 * Shows the user's campus card: it fetches the card info when the view is created and on
 * pull-to-refresh, then fills in the card id, holder, status and balance. cardInfo is the shared
 * state. Each action button checks that it has been loaded with a card id before opening the
 * consume query, recharge or change-password screen, or the report-loss dialog. Confirming that
 * dialog posts a hashed password to change the card status and then fetches the card info again. A
 * RechargeBean posted on EventBus updates the shown and cached balance without a request.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.helper.TonkiDialog;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.entity.RechargeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.card.ChangeCardPwdActivity;
import com.callevel.eduhadoop.school.activity.card.QueryConsumeActivity;
import com.callevel.eduhadoop.school.activity.card.RechargeActivity;
import com.callevel.eduhadoop.school.entity.CardInfoBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CardServiceFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvMoney;
    private TextView tvStatus;
    private TextView tvCardNum;
    private TextView tvCardInfo;
    private TextView tvDetails;
    private TextView tvRecharge;
    private LinearLayout llBingDing;
    private LinearLayout llMidifyCode;
    private LinearLayout llReportLoss;
    /**
     * Last card info parsed from the server. It is null until the first successful fetch and is
     * kept when a later fetch fails. The balance is held as an integer amount in cents.
     */
    private CardInfoBean cardInfo;
    private ProgressDialog progressDialog;
    private SmartRefreshLayout refreshLayout;

    /**
     * Report-loss dialog built once in initDialog and shown again on each request. etPsw, tvCancel
     * and tvConfirm are views inside its content.
     */
    private Dialog dialog;
    private View dialogView;
    private EditText etPsw;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Arguments are empty and the fragment reads none of them.
     */
    public static CardServiceFragment newInstance() {
        Bundle args = new Bundle();
        CardServiceFragment fragment = new CardServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets rechargeSuc receive RechargeBean events posted elsewhere in the app.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cardfragment, container, false);
        inits(view);
        event();
        return view;
    }

    private void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The card screen has a single record, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    private void inits(View view) {

        tvMoney = view.findViewById(R.id.tvMoney);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvCardNum = view.findViewById(R.id.tvCardNum);
        // Hidden until setUIData fills it, so no empty card number shows before the data arrives.
        tvCardNum.setVisibility(View.INVISIBLE);
        tvCardInfo = view.findViewById(R.id.tvCardInfo);
        tvDetails = view.findViewById(R.id.tvDetails);
        tvRecharge = view.findViewById(R.id.tvRecharge);
        llBingDing = view.findViewById(R.id.llBingDing);
        llMidifyCode = view.findViewById(R.id.llMidifyCode);
        llReportLoss = view.findViewById(R.id.llReportLoss);

        progressDialog = new ProgressDialog(activity);
        // The dialog must be built before event() runs, because event() sets listeners on the
        // dialog's tvCancel and tvConfirm.
        initDialog();
        initRefreshView(view);
        getData();
    }

    /**
     * Serves both the first load and pull-to-refresh. A successful response replaces cardInfo and
     * redraws, while any failure leaves the previous values on screen.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://api.campus-portal.example/cardapi/card/getCardInfo/0")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both callbacks end the refresh animation and dismiss the progress
                        // dialog, whichever of the two started the request.
                        refreshLayout.finishRefresh();
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // If data is missing, optString gives an empty string and Gson
                                    // returns null, so the UI is left untouched.
                                    cardInfo = Utils.getGson().fromJson(jsonObject.optString("data"), CardInfoBean.class);
                                    if (cardInfo != null) {
                                        LogUtils.e("YSF卡" + cardInfo.toString());
                                        setUIData();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        progressDialog.dismiss();
                        super.onError(response);
                    }
                });
    }

    /**
     * Runs on the main thread for each posted RechargeBean. The event total is in currency units,
     * while the cached balance is in cents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rechargeSuc(RechargeBean recharge) {
        LogUtils.e("rechargeSuc" + recharge.getTotal());
        tvMoney.setText("￥ " + recharge.getTotal());
        if (cardInfo != null) {
            // Example: a total of 12.34 gives Math.round(1234.0) = 1234 cents. Rounding absorbs
            // floating-point error in the product. The cache is kept in sync because the recharge
            // screen later receives it as "money".
            cardInfo.setBalanceAmt(Math.round(recharge.getTotal() * 100));
        }
    }

    @SuppressLint("SetTextI18n")
    private void setUIData() {
        //          0 正常
        //          1 挂失
        //          2 销户/注销
        tvCardNum.setText(Utils.getNotEmpty(cardInfo.getCardId()));
        tvCardNum.setVisibility(View.VISIBLE);
        String cardstatus = "";
        // Any status outside 0 to 2 leaves the status label empty.
        switch (cardInfo.getCardStatus()) {
            case 0:
                cardstatus = "正常";
                break;
            case 1:
                cardstatus = "挂失";
                break;
            case 2:
                cardstatus = "销户";//注销
                break;
            default:
                break;
        }
        tvCardInfo.setText("持卡人：" + Utils.getNotEmpty(cardInfo.getName())
                + "   卡状态：" + cardstatus);
        // Cents are converted to currency units before formatting. For example, 12345 becomes
        // 123.45.
        tvMoney.setText("￥ " + Utils.get2DecimalFormat((cardInfo.getBalanceAmt() * 1.0 / 100)));//分转换
        // This label is fixed and does not follow the card status.
        tvStatus.setText("挂失");

    }

    /**
     * Built once with the dialog_gsjg layout and reused. Its width is 80% of the screen width, for
     * example 864 px on a 1080 px screen.
     */
    private void initDialog() {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_gsjg, null);

        dialog = TonkiDialog.INSTANCE
                .builder(activity)
                .setContentView(dialogView)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_ffffff_5))
                .setWindowAnimations(R.style.TonkiDialogAnimation)
                .setLayoutParamsWidth((int) (ScreenUtils.getScreenWidth() * 0.8))
                .buildDialog();
        etPsw = dialogView.findViewById(R.id.etPsw);
        tvCancel = dialogView.findViewById(R.id.tvCancel);
        tvConfirm = dialogView.findViewById(R.id.tvConfirm);
    }

    private void event() {
        tvDetails.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        llBingDing.setOnClickListener(this);
        llMidifyCode.setOnClickListener(this);
        llReportLoss.setOnClickListener(this);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click is handled only when isFastDoubleClick returns true. Otherwise it is
        // ignored.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.llMidifyCode:
                    // Each card action needs a card id, so each case repeats this guard and shows
                    // a toast when the card info has not loaded.
                    if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardId())) {
                        ToastUtils.showShort("获取卡务信息失败");
                        return;
                    }
                    startActivity(new Intent(activity, ChangeCardPwdActivity.class).putExtra("cardId", cardInfo.getCardId()));
                    break;
                case R.id.llReportLoss:
                    if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardId())) {
                        ToastUtils.showShort("获取卡务信息失败");
                        return;
                    }
                    // A card whose status is already 1 does not get the dialog, only a toast.
                    if (cardInfo.getCardStatus() == 1) {
                        Utils.toastShort(getActivity(), "当前已挂失");
                        return;
                    }
                    // Clears any password left from an earlier opening before showing the dialog.
                    etPsw.setText("");
                    dialog.show();
                    break;
                case R.id.tvCancel:
                    // The dialog is dismissed only while the host activity is not finishing.
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.tvConfirm:
                    if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardId())) {
                        ToastUtils.showShort("获取卡务信息失败");
                        return;
                    }
                    // The password is trimmed before it is passed on. An empty field is still
                    // hashed and sent.
                    updateCardStatus(etPsw.getText().toString().trim());
                    break;
                case R.id.tvDetails:
                    if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardId())) {
                        ToastUtils.showShort("获取卡务信息失败");
                        return;
                    }
                    startActivity(new Intent(activity, QueryConsumeActivity.class).putExtra("cardId", cardInfo.getCardId()));
                    break;
                case R.id.tvRecharge:
                    if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardId())) {
                        ToastUtils.showShort("获取卡务信息失败");
                        return;
                    }
                    if (cardInfo.getCardStatus() == 1) {
                        ToastUtils.showShort("该卡已挂失，无法充值");
                        return;
                    }
                    // The balance is passed on in cents, as it is stored.
                    startActivity(new Intent(activity, RechargeActivity.class).putExtra("cardId", cardInfo.getCardId()).putExtra("money", cardInfo.getBalanceAmt()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends status 1 when the current status is 0, and otherwise sends 0. Status 1 is checked
     * again here as well as in onClick. The password goes as the lowercase hex MD5 of its bytes in
     * the platform default charset.
     */
    private void updateCardStatus(String psw) {
        if (cardInfo == null) {
            return;
        }
        if (cardInfo.getCardStatus() == 1) {
            Utils.toastShort(getActivity(), "当前已挂失");
            return;
        }
        progressDialog.show();
        OkGo.<String>post("https://api.campus-portal.example/cardapi/card/updateCardStatus")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("cardId", cardInfo.getCardId())
                .params("defaultPwd", EncryptUtils.encryptMD5ToString(psw.getBytes()).toLowerCase())
                .params("status", (cardInfo.getCardStatus() == 0 ? 1 : 0) + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The message is chosen from the status before the update,
                                    // since cardInfo is only replaced after getData below
                                    // finishes. When the server rejects the request, the dialog
                                    // stays open so the user can try again.
                                    ToastUtils.showShort("您已成功" + (cardInfo.getCardStatus() == 0 ? "挂失" : "解挂"));
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Fetches the card again so the new status and the recharge
                                    // guard reflect the server.
                                    getData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error the dialog stays open with the entered password kept.
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Static helpers shared by the app's screens. They read the server's {"code","msg"} reply and
 * report request failures, check strings and lists, open the image picker and load avatars, place
 * calls, and check permissions and the network. They also format numbers, dates and passwords and
 * limit decimals in price input. The only state is one shared Gson instance; every other method
 * works only on its arguments and on the platform or library calls it makes.
 */
package com.callevel.eduhadoop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.callevel.eduhadoop.BuildConfig;
import com.callevel.eduhadoop.R;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共工具方法
 */
public class Utils {
    /**
     * 服务端成功状态码。每个接口返回 {"code":200,"msg":"...","data":...}，失败时 code 为其它值，原因在 msg 中。
     */
    private static final int CODE_OK = 200;

    /**
     * Built once and handed out by getGson, so callers share this instance instead of each
     * creating a Gson.
     */
    private static final Gson gson = new Gson();

    /**
     * 接口是否成功；失败时提示服务端返回的 msg
     */
    public static boolean isOk(JSONObject json) {
        // Delegates with showToast set, so a failed reply shows its msg whenever one is present.
        return isOk(json, true);
    }

    /**
     * @param showToast 失败时是否提示服务端返回的 msg
     */
    public static boolean isOk(JSONObject json, boolean showToast) {
        // A missing or non-numeric code reads as -1, so a reply without a code counts as a failure
        // instead of throwing.
        if (json.optInt("code", -1) == CODE_OK) {
            return true;
        }
        // optString gives "" for a missing msg and "null" for a JSON null; isEmpty rejects both,
        // so neither a blank toast nor the word null is shown.
        String msg = json.optString("msg");
        if (showToast && !isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
        return false;
    }

    /**
     * 网络请求失败：记录日志并提示
     */
    public static void OkGoError(Response<String> response) {
        LogUtils.e("OkGoError", response.code(), response.getException());
        // The timeout test comes first, so a timed-out request shows the timeout text even if it
        // has a status code. A positive code is shown with the server error text, e.g. 500 gives
        // "服务器异常(500)". Any other case falls to the connection-failure message.
        if (response.getException() instanceof SocketTimeoutException) {
            ToastUtils.showShort("网络连接超时,请稍后重试");
        } else if (response.code() > 0) {
            ToastUtils.showShort("服务器异常(" + response.code() + ")");
        } else {
            ToastUtils.showShort("网络连接失败,请检查您的网络");
        }
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * null、"" 以及 "null"（JSONObject.optString 对 JSON null 返回的值）都算空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }

    public static String getNotEmpty(String s) {
        // Turns null, "" and "null" into "", so the result can go straight into a text view.
        return isEmpty(s) ? "" : s;
    }

    public static boolean isListEmpty(List<?> list) {
        // A null list and an empty list both count as empty, so callers need no separate null
        // check.
        return list == null || list.isEmpty();
    }

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开图库选择图片（多选，maxNum 为 1 时单选），结果在 onActivityResult(requestCode) 中返回
     *
     * @param selected   已选图片，可为 null
     * @param customPath 拍照图片保存目录
     */
    public static void pictureSelector(Activity activity, int maxNum, List<LocalMedia> selected, int requestCode, String customPath) {
        // A maxNum above 1 gives multiple selection; 1, and also 0 or less, fall to single
        // selection. Photos taken with the camera are saved under customPath.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum)
                .selectionMode(maxNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .selectionMedia(selected)
                .compress(true)
                .setOutputCameraPath(customPath)
                .forResult(requestCode);
    }

    /**
     * 打开图库选择图片
     *
     * @param crop 是否裁剪
     */
    public static void pictureSelector(Activity activity, int maxNum, boolean crop, List<LocalMedia> selected, int requestCode) {
        // Same picker as the overload above, with cropping as an option and no custom camera path.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum)
                .selectionMode(maxNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .selectionMedia(selected)
                .enableCrop(crop)
                .compress(true)
                .forResult(requestCode);
    }

    /**
     * 加载圆形头像，无图或失败时显示默认头像
     */
    public static void loadHeadPic(Context context, String url, ImageView iv) {
        // The circle crop applies to the loaded image, and def_head serves as both the loading
        // placeholder and the error image, so the view shows the default head while loading or
        // after a failure.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.def_head)
                        .error(R.mipmap.def_head))
                .into(iv);
    }

    /**
     * 地址最后一个 "/" 之后的部分，如 http://a/b/c.pdf → c.pdf
     */
    public static String getFileName(String url) {
        // A url with no '/' gives lastIndexOf -1, so substring(0) returns the whole string; a url
        // ending in '/' gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 文件是否存在
     */
    public static boolean existFile(String path) {
        return new File(path).exists();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5 makes 28.0, so the result is 28 px rather than
        // the truncated 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 逗号拼接：("1,2", "3") → "1,2,3"；("", "3") → "3"
     */
    public static String addString(String csv, String item) {
        // A csv of null or "null" also counts as empty and is dropped, leaving only item.
        return isEmpty(csv) ? item : csv + "," + item;
    }

    /**
     * @return true 表示开始时间晚于结束时间（不合法）
     */
    public static boolean compareDate(Date start, Date end) {
        // Equal instants return false, so a start equal to the end is accepted.
        return start.getTime() > end.getTime();
    }

    /**
     * 保留两位小数，如 12.5 → "12.50"
     */
    public static String get2DecimalFormat(double d) {
        // The default locale picks the decimal separator, so 12.5 shows as "12,50" where the comma
        // is the local separator.
        return String.format(Locale.getDefault(), "%.2f", d);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on every call, so callers never share a formatter
        // instance.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 直接拨打电话（先申请拨号权限）
     */
    public static void callPhone(final Context context, final String phone) {
        // ACTION_CALL needs the CALL_PHONE runtime permission, so the call intent starts only in
        // onGranted; a denial shows a toast and places no call.
        PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("请允许拨打电话权限");
                    }
                })
                .request();
    }

    /**
     * 打开拨号界面，号码已填好
     */
    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL needs no permission: it opens the dialer with "tel:" plus the number filled
        // in, and the user still has to press call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * @return 是否已获得全部权限
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array has nothing to
        // fail, so it returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 本包的身份类型（BuildConfig.APP_IS_Reliable）
     */
    public static int getIdentityCode() {
        // The value comes from the build configuration, so it is fixed for each build and never
        // changes at runtime.
        return BuildConfig.APP_IS_Reliable;
    }

    /**
     * 当前月份，如 "2020-05"
     */
    public static String getMonth() {
        return formatDate(new Date(), "yyyy-MM");
    }

    /**
     * 采购状态颜色：0 待批准，1 已通过，2 已拒绝，3 已结束
     */
    public static String getPurchaseColor(int status) {
        // Status 3 falls to the grey default, like any unknown status, so only 0, 1 and 2 get
        // colours of their own.
        switch (status) {
            case 0:
                return "#FF9800";
            case 1:
                return "#4CAF50";
            case 2:
                return "#F44336";
            default:
                return "#999999";
        }
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getVersionCode(Context context) {
        try {
            // If the package lookup fails, 0 is returned instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup fails, "" is returned instead of null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case reads as
        // disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String s) {
        // matches needs the whole string to be digits, and \d+ needs at least one digit, so "",
        // "12a" and null all give false.
        return s != null && s.matches("\\d+");
    }

    /**
     * 密码规则（见 Constant.PWDERROR）：6~32 位英文字母和数字
     */
    public static boolean isPwd(String pwd) {
        // The whole string must match: only ASCII letters and digits, 6 to 32 of them. For
        // example, "abc12" (5 characters) and "abc_123" both fail.
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,32}");
    }

    /**
     * 金额输入：小数点后最多两位
     */
    public static void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting text inside afterTextChanged fires this watcher again; on that second
                // pass the length equals dot + 3, so the check ends the loop. Example: "12.345"
                // has its dot at 2 and length 6 > 5, so everything from index 5 is removed,
                // leaving "12.34".
                int dot = s.toString().indexOf('.');
                if (dot >= 0 && s.length() > dot + 3) {
                    s.delete(dot + 3, s.length());
                }
            }
        });
    }
}

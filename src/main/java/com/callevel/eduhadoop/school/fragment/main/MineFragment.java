/*
 * Shows the signed-in teacher's profile header and a fixed seven-row menu, and runs the in-app
 * update flow. initView builds the menu rows and starts three OkGo requests with the stored token:
 * teacher info, about text and a silent version check. It then prepares the two update dialogs and
 * creates the Handler, and event wires the clicks. When a user-started check finds a newer
 * version, the confirm dialog starts downLoadApk on a worker thread. That thread reports through
 * the Handler to update the progress dialog and finally calls installApk, which compares package
 * name and signatures before launching the installer.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.CustomerServiceActivity;
import com.callevel.eduhadoop.adapter.ItemAdapter;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.entity.ItemBean;
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.entity.UpHeaderBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.SecurityDetailActivity;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;
import com.callevel.eduhadoop.school.activity.mine.FeedBackActivity;
import com.callevel.eduhadoop.school.activity.mine.ModilyPwdActivity;
import com.callevel.eduhadoop.school.activity.mine.QuestionnaireActivity;
import com.callevel.eduhadoop.school.activity.mine.SchoolInfoActivity;
import com.callevel.eduhadoop.school.entity.TeacherInfoBean;
import com.callevel.eduhadoop.school.receiver.TagAliasOperatorHelper;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.HorizontalProgressBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for the profile area and the exit button; menu rows use a separate item
 * listener set in event.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private ImageView ivPHead;
    private RelativeLayout rlInfo;
    private TextView tvPName;
    private TextView tvCName;
    private ListView lv;
    private ItemAdapter adapter;
    /**
     * Parallel to resIds: getData walks resIds.length and reads names at the same index. The order
     * fixes the positions used by the switch in event, and checkVersion treats the last row as the
     * upgrade row.
     */
    private String[] names = new String[]{"留言反馈", "修改密码", "调查问卷", "学校介绍", "关于我们", "联系客服", "版本升级"};
    private int[] resIds = new int[]{R.mipmap.feedback, R.mipmap.m_code, R.mipmap.answer, R.mipmap.school, R.mipmap.about_us, R.mipmap.service, R.mipmap.update};
    private String[] urls = new String[]{"http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-003.jpg",
            "http://img.ivsky.com/img/tupian/pre/201809/26/baixue_senlin-013.jpg",
            "http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-009.jpg"};
    private ArrayList<ItemBean> items;
    /**
     * Shared by getTeacherInfo and by user-started version checks; each of their callbacks
     * dismisses it on success and on error.
     */
    private ProgressDialog progressDialog;
    /**
     * ll2, ll3, bar and tvTip live inside upDialog's layout and are found in initDialog, so they
     * are null until that runs.
     */
    private LinearLayout ll2;
    private LinearLayout ll3;
    private HorizontalProgressBar bar;
    private TextView tvTip;
    /**
     * dialog asks whether to upgrade; upDialog is the non-cancelable progress window shown while
     * downloading.
     */
    private CustomDialog dialog;
    private Dialog upDialog;
    /**
     * Message codes the download thread posts to handler, which switches on them on the thread
     * that created it.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    /**
     * Written by the download thread and read by handler when a DOWNLOAD message arrives; holds a
     * whole percentage.
     */
    private int progress = 0;
    private String versionName;
    /**
     * Installed version code, compared with the server's maxVersionNo in checkVersion.
     */
    private int versionCode;

    /**
     * Download folder; downLoadApk writes here and installApk reads here, both naming the file
     * after the last path segment of apkPath.
     */
    private String pPath = Environment.getExternalStorageDirectory() + "/eduhadoop/apk/";
    /**
     * Set by checkVersion from data.appUrl. downLoadApk overwrites it with the query-free part, so
     * installApk later derives the same file name: ".../app.apk?t=1" becomes ".../app.apk", which
     * gives "app.apk".
     */
    private String apkPath;
    private TeacherInfoBean infoBean;
    /**
     * About text from getAboutInfo; stays null until that request succeeds and is passed as-is to
     * the about screen.
     */
    private String content;
    /**
     * Created at the end of initView with no Looper argument, so it is bound to the thread running
     * initView; downLoadApk needs it to exist.
     */
    private Handler handler;

    /**
     * Builds the fragment with an empty argument Bundle.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before event, because event uses view, rlInfo and lv, which initView
        // assigns.
        view = inflater.inflate(R.layout.minfragment, container, false);
        initView(view);
        event();
        return view;
    }

    private void initView(View view) {
        ivPHead = view.findViewById(R.id.ivPHead);
        rlInfo = view.findViewById(R.id.rlInfo);
        tvPName = view.findViewById(R.id.tvPName);
        tvCName = view.findViewById(R.id.tvCName);
        lv = view.findViewById(R.id.lv);

        items = new ArrayList<>();
        // versionName is read before getData, which copies it into the upgrade row's description.
        versionName = Utils.getVersionName(getContext());
        versionCode = Utils.getVersionCode(getContext());
        getData();
        // The adapter wraps the same items list, so later edits through adapter.getData() change
        // these rows.
        adapter = new ItemAdapter(getContext(), items);
        lv.setAdapter(adapter);

        // Created before getTeacherInfo, which shows it at once.
        progressDialog = new ProgressDialog(activity);

        getTeacherInfo();
        // Registers for upHead; onDestroyView unregisters, so each view creation registers exactly
        // once.
        EventBus.getDefault().register(this);

        // Fetches the about text; content is stored only when Utils.isOk passes and a data object
        // is present, otherwise it stays unchanged.
        OkGo.<String>get("https://api.example/systemapi/about/getAboutInfo")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                LogUtils.e("YSF11getAboutInfo", jsonObject.toString());
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (data != null) {
                                        content = data.optString("content");
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; content keeps its previous
                                // value.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });

        //初始化对话框
        initDialog();
        // The silent check runs after initDialog; it never opens a dialog and only marks the
        // upgrade row and posts an event.
        checkVersion(false);
        // Creates the download folder ahead of time so downLoadApk can create its file there.
        checkDownFile();
        // Receives progress, finish and failure messages from the download thread and updates the
        // dialog views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //下载中
                    case DOWNLOAD:
                        Log.e("YSF11", "已设置" + progress);
                        // progress was set by the worker just before it posted this message.
                        bar.setCurrentProgress(progress);
                        break;
                    //下载完成
                    case DOWNLOAD_FINISH:
                        // Switches the dialog to its finished state, starts installation, then
                        // closes the progress window.
                        setDownStatus(2);
                        Utils.toastShort(getContext(), "下载完成,请安装");
                        installApk();
                        upDialog.dismiss();
                        break;
                    //下载错误
                    case DOWNLOAD_FAIL:
                        // Resets to the idle state and picks the toast by connectivity: no network
                        // gives the network message, otherwise the generic failure.
                        setDownStatus(0);
                        if (!Utils.isNetworkConnected(getContext())) {
                            Toast.makeText(getContext(), "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getContext(), "应用更新失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                        // The window is closed only if it is still showing.
                        if (upDialog.isShowing())
                            upDialog.dismiss();
                        break;
                }
            }
        };
    }

    /**
     * 下载文件
     */
    private void downLoadApk() {

        //开文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops any query string so the URL and the local file name end at ".apk";
                    // split keeps the part before the first "?".
                    if (apkPath.contains("?")) {
                        String[] split = apkPath.split("\\?");
                        apkPath = split[0];
                    }
                    URL url = new URL(apkPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // The reported total length is the divisor for the percentage computed below.
                    int fileLength = conn.getContentLength();
                    //在本地创建一个文件
                    File file;
                    // When no file with that name exists, an empty one is created; when one exists
                    // it is deleted so the download starts from nothing.
                    if (!(file = new File(pPath, apkPath.substring(apkPath.lastIndexOf("/") + 1))).exists()) {
                        file.createNewFile();
                    } else {
                        file = new File(pPath, apkPath.substring(apkPath.lastIndexOf("/") + 1));
                        if (file.exists())       //如果本地存在旧版本的文件，则先删除
                        {
                            file.delete();
                        }
                    }
                    //生成的apk文件
                    File apkFile = new File(pPath, apkPath.substring(apkPath.lastIndexOf("/") + 1));
                    //开始
                    InputStream is = conn.getInputStream();
                    // Covers the deleted case: parent folders and the file are created again
                    // before the stream opens.
                    if (!apkFile.exists()) {
                        apkFile.getParentFile().mkdirs();
                        apkFile.createNewFile();
                        Thread.sleep(50);
                    }
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // Copies in 1 KB chunks.
                    byte[] buff = new byte[1024];
                    int len;
                    int count = 0;
                    int oldProgress = 0;
                    while (true) {
                        len = is.read(buff);
                        count += len;
                        // Percentage of bytes read: 512000 of 1024000 gives 50. A message is
                        // posted only when the integer value changes, which limits posts to about
                        // one per percent.
                        progress = (int) (((float) count / fileLength) * 100);
                        if (progress != oldProgress) {
                            oldProgress = progress;
                            handler.sendEmptyMessage(DOWNLOAD);
                        }
                        // read returns -1 at end of stream, which ends the loop before any write.
                        if (len <= 0) {
                            break;
                        }
                        fos.write(buff, 0, len);
                    }
                    // Reset before posting finish, so a later download starts from zero.
                    progress = 0;
                    handler.sendEmptyMessage(DOWNLOAD_FINISH);
                    fos.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }).start();
    }

    /**
     * mkdirs creates every missing parent of the download folder.
     */
    private void checkDownFile() {
        File file = new File(pPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // Rebuilds the path the same way downLoadApk did, using the query-stripped apkPath.
        File f = new File(new File(pPath), apkPath.substring(apkPath.lastIndexOf("/") + 1));
        LogUtils.e("YSF", "我是installApk" + apkPath + "&&" + f.getAbsolutePath());
        // A package whose name or signatures differ from the running app is deleted, and no
        // installer is launched.
        if (!isSameSignedPackage(f)) {
            f.delete();
            Utils.toastShort(getContext(), "应用更新失败,请重试");
            return;
        }
        // From Android 7.0 a file URI cannot be shared with another app, so a FileProvider content
        // URI with a read grant is used; the authority string must match a provider declared for
        // the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果是7.0以上的手机
            Uri downloadedUri = FileProvider.getUriForFile(getContext(), "com.callevel.eduhadoop.school.FileProvider", f);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(downloadedUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            // Older versions accept a plain file URI for the installer.
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }

    /**
     * Returns true only if the archive parses, has at least one signature, uses this app's package
     * name, and its signature array equals the installed one element by element. A
     * NameNotFoundException gives false.
     */
    private boolean isSameSignedPackage(File apk) {
        try {
            PackageManager pm = getContext().getPackageManager();
            String packageName = getContext().getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 is idle, 1 is downloading (ll2 shown) and 2 is finished (ll3 shown); any other value hides
     * both and clears the tip.
     */
    private void setDownStatus(int type) {
        ll2.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        ll3.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        String tip = "";
        switch (type) {
            case 0:
                tip = "版本更新";
                break;
            case 1:
                tip = "正在更新";
                break;
            case 2:
                tip = "下载完成";
                break;
        }
        tvTip.setText(tip);
    }

    /**
     * byUser true shows the progress dialog and reports the result to the user; false only marks
     * the menu and posts an event.
     */
    private void checkVersion(boolean byUser) {
        if (byUser) {
            progressDialog.show();
        }
        OkGo.<String>get("https://api.example/systemapi/version/getVersion/3")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                LogUtils.e("教育局版本" + jsonObject.toString());
                                if (Utils.isOk(jsonObject, false)) {
                                    int v = jsonObject.optJSONObject("data").optInt("maxVersionNo");
                                    String versionName = jsonObject.optJSONObject("data").optString("versionName");
                                    // apkPath is updated on every successful response, even when
                                    // no newer version exists.
                                    apkPath = jsonObject.optJSONObject("data").optString("appUrl");
                                    // Example: installed versionCode 5 and maxVersionNo 6 counts
                                    // as an update; 5 against 5 does not.
                                    if (v > versionCode) {
                                        if (!byUser) {
                                            // Flags the last menu row, the upgrade row, with a red
                                            // mark and redraws the list.
                                            adapter.getData().get(adapter.getCount() - 1).setShowRedFlag(true);
                                            adapter.notifyDataSetChanged();
                                            // Posts a MsgCountBean of -1 with a second value of 3
                                            // when the stored roleId is 13, otherwise 4.
                                            EventBus.getDefault().post(new MsgCountBean(-1, SPUtils.getInstance().getInt("roleId") == 13 ? 3 : 4));
                                        } else {
                                            showUpDialog(versionName);
                                        }
                                    } else {
                                        if (byUser)
                                            Utils.toastShort(getActivity(), "当前已是最新版本");
                                    }
                                } else {
                                    // For a user-started check, a response that fails Utils.isOk
                                    // is reported the same way as being up to date.
                                    if (byUser)
                                        Utils.toastShort(getActivity(), "当前已是最新版本");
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
     * 更新版本
     */
    private void showUpDialog(String v) {
        // Shows the server's version name after "V" in the confirm dialog.
        dialog.setMessage("发现新版本 V" + v);
        dialog.show();
    }

    /**
     * Must run before any version result or download message arrives, since those touch dialog,
     * upDialog and its child views.
     */
    private void initDialog() {
        dialog = new CustomDialog(getActivity());
        dialog.setMessage("发现新版本");
        dialog.setLeftBtnListener("暂不升级", null);
        dialog.setRightBtnListener("去升级", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog dialog) {
                // With storage permission, the confirm dialog closes, the progress window opens in
                // state 1 and the download starts. Without it, the dialog closes, permission is
                // requested on Android 6.0 and up, and a toast asks for it.
                if (Utils.checkPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    MineFragment.this.dialog.dismiss();
                    setDownStatus(1);
                    upDialog.show();
                    downLoadApk();
                } else {
                    MineFragment.this.dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        request();
                    }
                    Utils.toastShort(getContext(), "请先允许存储权限");
                }

            }
        });

        // Non-cancelable, so the back key cannot close the progress window during a download.
        upDialog = new Dialog(getContext(), R.style.custom_dialog);
        upDialog.setCancelable(false);
        View upView = LayoutInflater.from(getContext()).inflate(R.layout.uplayout, null);
        bar = upView.findViewById(R.id.bar);
        tvTip = upView.findViewById(R.id.tvTip);
        ll2 = upView.findViewById(R.id.ll2);
        ll3 = upView.findViewById(R.id.ll3);


        upDialog.setContentView(upView);
        upDialog.setCancelable(false);
        //处理dialog的大小
        Window window = upDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        int offset = 100;
        // Width is the screen width minus 100 dp, and height wraps content; for example, a 1080 px
        // screen at density 3 gives 1080 − 300 = 780 px.
        window.setLayout(Utils.getScreenWidth() - Utils.dip2px(getContext(), offset), ActionBar.LayoutParams.WRAP_CONTENT);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void request() {
        // Runtime storage permission request with request code 100.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    /**
     * Keeps the cached infoBean header in sync, so the profile screen opened from rlInfo gets the
     * new avatar, then redraws the avatar view.
     */
    @Subscribe
    public void upHead(UpHeaderBean bean) {
        if (infoBean != null) {
            infoBean.setHeader(bean.getHead());
        }
        Utils.loadHeadPic(getActivity(), bean.getHead(), ivPHead);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the progress dialog, parses data into TeacherInfoBean with Gson and fills the header
     * only when parsing yields an object.
     */
    private void getTeacherInfo() {
        progressDialog.show();
        OkGo.<String>get("https://api.example/userapi/user/getTeacherInfo")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                LogUtils.e("YSF", jsonObject.toString());
                                if (Utils.isOk(jsonObject)) {
                                    infoBean = Utils.getGson().fromJson(jsonObject.optString("data"), TeacherInfoBean.class);
                                    if (infoBean != null) {
                                        setUiData();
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

    private void setUiData() {
        Utils.loadHeadPic(activity, infoBean.getHeader(), ivPHead);
        tvPName.setText(infoBean.getTeachName());
        // Shows school name and role name on one line, separated by four spaces.
        tvCName.setText(infoBean.getSchoolName() + "    " + infoBean.getRoleName());
    }

    private void event() {
        view.findViewById(R.id.tvExit).setOnClickListener(this);
        rlInfo.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of names, and case 6 is the upgrade row.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getContext(), FeedBackActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getContext(), ModilyPwdActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getContext(), QuestionnaireActivity.class));
                        break;
                    case 3:
                        // Opens school info as type 2 with the stored uid; the about row below
                        // uses type 1 and passes content, which may still be null.
                        startActivity(new Intent(activity, SchoolInfoActivity.class).putExtra("type", 2).putExtra("id", SPUtils.getInstance().getString("uid")));
                        break;
                    case 4:
                        startActivity(new Intent(activity, SchoolInfoActivity.class).putExtra("type", 1).putExtra("content", content));
                        break;
                    case 5:
                        startActivity(new Intent(getContext(), CustomerServiceActivity.class));
                        break;
                    case 6:
                        // A user-started check, so a newer version opens the confirm dialog.
                        checkVersion(true);
                        break;
                }
            }
        });
    }

    /**
     * Fills items from names and resIds; each row's id equals its index.
     */
    private void getData() {
        for (int i = 0; i < resIds.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setId(i);
            itemBean.setName(names[i]);
            itemBean.setResId(resIds[i]);
            // Only the upgrade row gets a description, "V " plus the installed versionName.
            if (itemBean.getName().equals("版本升级")) {
                itemBean.setDesc("V " + versionName);
            }
            items.add(itemBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlInfo:
                // Opens the profile detail as type 1 and editable; teacher data is attached only
                // after getTeacherInfo has filled infoBean.
                Intent intent = new Intent(getContext(), SecurityDetailActivity.class).putExtra("type", 1).putExtra("canEdit", true);
                if (infoBean != null) {
                    intent.putExtra("teacherInfo", infoBean);
                }
                startActivity(intent);
                break;
            case R.id.tvExit:
                // A new confirm dialog is built on each tap, and only its right button logs out.
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setMessage("确定退出登录吗？");
                dialog.setLeftBtnListener("取消", null);
                dialog.setRightBtnColor(ContextCompat.getColor(activity, R.color.baseBlue));
                dialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
                    @Override
                    public void doClickButton(@NotNull Button button, @NotNull CustomDialog dialog) {
                        logout();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Clears the login flag, calls the tag-alias helper with false and the stored uid, and clears
     * AliasKey. It then finishes every activity before launching the login screen.
     */
    private void logout() {
        SPUtils.getInstance().put("isLogin", false);
        TagAliasOperatorHelper.getInstance().onTagAliasAction(false, SPUtils.getInstance().getString("uid"));
        SPUtils.getInstance().put("AliasKey", false);
        ActivityUtils.finishAllActivities();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}

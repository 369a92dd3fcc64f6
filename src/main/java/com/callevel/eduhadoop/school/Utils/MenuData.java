/*
 * Static catalogue of shortcut menu entries kept as three parallel arrays, where position i of
 * menus, ids and resIds gives one entry's name, server id and icon. The first getCurrentMenu turns
 * a comma-separated list of array positions into ShortcutMenuBean lists. The second turns
 * comma-separated server ids, filtered by a list of allowed ids, into beans whose name and icon
 * are looked up by id. startActivity maps the same server ids to the screens they open.
 */
package com.callevel.eduhadoop.school.Utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.classs.MyTimeTableActivity;
import com.callevel.eduhadoop.school.activity.home.AccessRecordActivity;
import com.callevel.eduhadoop.school.activity.home.AddressBookActivity;
import com.callevel.eduhadoop.school.activity.home.CarRecordsActivity;
import com.callevel.eduhadoop.school.activity.home.CardEnquiryActivity;
import com.callevel.eduhadoop.school.activity.home.ChooseGradeActivity;
import com.callevel.eduhadoop.school.activity.home.FileListActivity;
import com.callevel.eduhadoop.school.activity.home.MyAttendanceActivity;
import com.callevel.eduhadoop.school.activity.home.MyleaveActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseActivity;
import com.callevel.eduhadoop.school.activity.home.RepairsActivity;
import com.callevel.eduhadoop.school.activity.home.SecurityArchivesActivity;
import com.callevel.eduhadoop.school.activity.home.StudentAwardActivity;
import com.callevel.eduhadoop.school.activity.home.TimetableActivity;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

public class MenuData {
    /**
     * Seventeen names; adding or reordering one needs the same change at the same position in ids
     * and resIds.
     */
    public static String[] menus = new String[]{"在线课堂", "我的考勤", "我的请假", "办公通讯",
            "文件接收", "购置申请", "设备报修", "学校课表", "我的课表"
            , "校车考勤", "出入记录", "请假审批", "学生奖惩", "卡务查询",
            "保安档案","生活缴费","购置审批"};
    /**
     * Server ids, matched against the id strings given to the second getCurrentMenu and against
     * the cases in startActivity.
     */
    public static int[] ids = new int[]{368, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263,264,270};
    public static int[] resIds = new int[]{R.mipmap.on_line, R.mipmap.my_attendance, R.mipmap.leave
            , R.mipmap.office_communication, R.mipmap.file, R.mipmap.purchase, R.mipmap.repair,
            R.mipmap.school_schedule, R.mipmap.my_schedule, R.mipmap.bus, R.mipmap.records
            , R.mipmap.leave_approval, R.mipmap.rewards, R.mipmap.query, R.mipmap.security,R.mipmap.cost,R.mipmap.exam};
    /**
     * Array positions, not server ids: the first seven entries, written in the form that the first
     * getCurrentMenu expects for from.
     */
    public static String defaultData = "0,1,2,3,4,5,6";
    public static String parents_key = "menu_school";

    /**
     * @param from 已选菜单的下标，逗号分隔
     * @param show 1返回已选菜单，其他返回未选菜单
     */

    public static ArrayList<ShortcutMenuBean> getCurrentMenu(Context context, int show, String from) {
        // Beans built here carry the array position as their id. Listed positions come back in the
        // order given, with type 1; a show other than 1 returns the unlisted positions in array
        // order. from must not be null, since it is split before the empty check.
        Log.e("YSF", "我是读取的" + from + "&&" + show);
        ArrayList<ShortcutMenuBean> menuHave = new ArrayList<>();
        ArrayList<ShortcutMenuBean> menusNo = new ArrayList<>();
        ArrayList<ShortcutMenuBean> menusAll = new ArrayList<>();

        // An empty list is returned only when menus differs in length from both ids and resIds;
        // matching either one lets the method go on.
        if (menus.length != ids.length) {
            if (menus.length != resIds.length) {
                return menusAll;
            }
        }

        String[] fromConfig = from.split(",");

        for (int i = 0; i < menus.length; i++) {
            ShortcutMenuBean bean = new ShortcutMenuBean();
            bean.setResId(resIds[i]);
            bean.setName(menus[i]);
            bean.setId(i);
            menusAll.add(bean);
        }

        // An empty from means nothing is chosen: show 1 gets an empty list, and any other value
        // gets every entry.
        if (Utils.isEmpty(from)) {
            if (show == 1) {
                return menuHave;
            }
            return menusAll;

        }

        //我已经选择了的
        for (int i = 0; i < fromConfig.length; i++) {
            // Each piece is parsed as an array position, so "2,0" gives 我的请假 and then 在线课堂. A
            // non-number throws NumberFormatException, and a position past 16 throws
            // IndexOutOfBoundsException. The bean is the same object held in menusAll, so its type
            // is set there too.
            ShortcutMenuBean bean = menusAll.get(Integer.parseInt(fromConfig[i]));
            bean.setType(1);
            menuHave.add(bean);
        }

        if (show == 1) {
            return menuHave;
        }
        //我没有选择的
        for (int i = 0; i < menus.length; i++) {
            boolean isHave = false;
            for (int j = 0; j < fromConfig.length; j++) {

                if (fromConfig[j].equals(i + "")) {
                    isHave = true;
                    break;
                }
            }
            if (show != 1) {
                if (!isHave) {
                    menusNo.add(menusAll.get(i));
                }
            }
        }


        return menusNo;
    }

    /**
     * Works on server ids: only ids present both in allids and in ids are allowed. show 1 returns
     * beans for showids with type 1, and any other value returns beans for hideids; each list
     * follows the order of its string and takes name and icon from the matching array position.
     * Example: allids "250,999,368" and showids "368,251" with show 1 keep 250 and 368, drop 251
     * as not allowed, and return one bean for 在线课堂.
     */
    public static ArrayList<ShortcutMenuBean> getCurrentMenu(String allids, String showids, String hideids, int show) {
        ArrayList<ShortcutMenuBean> menuHave = new ArrayList<>();
        ArrayList<ShortcutMenuBean> menusNo = new ArrayList<>();
        ArrayList<ShortcutMenuBean> menusAll = new ArrayList<>();

        if (menus.length != ids.length) {
            if (menus.length != resIds.length) {
                return menusAll;
            }
        }

        //处理后台返回的所有id
        if (Utils.isEmpty(allids)) {
            // An empty allids gives an empty list for either value of show.
            return menusAll;
        } else {
            String[] allIdArray = allids.split(",");
            for (int i = 0; i < allIdArray.length; i++) {
                // Empty pieces, as in "250,,251", are skipped; any other non-numeric piece throws
                // NumberFormatException at parseInt.
                if (Utils.isEmpty(allIdArray[i])) {
                    continue;
                }
                int fromid = Integer.parseInt(allIdArray[i]);
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == fromid) {
                        ShortcutMenuBean fromBean = new ShortcutMenuBean();
                        fromBean.setId(fromid);
                        // These beans hold only the id and serve as the allowed set; server ids
                        // absent from the ids array never enter it.
                        menusAll.add(fromBean);
                        break;
                    }
                }
            }
        }

        if (show == 1) {
            //处理后台返回的发现
            String[] ftids = showids.split(",");
            // showids must be non-null on this path, as hideids must be on the other; an id that
            // is not in menusAll is dropped without notice.
            for (int j = 0; j < ftids.length; j++) {
                if (Utils.isEmpty(ftids[j])) {
                    continue;
                }
                int menuId = Integer.parseInt(ftids[j]);
                boolean have = false;
                ShortcutMenuBean bean = null;
                for (int i = 0; i < menusAll.size(); i++) {
                    bean = menusAll.get(i);
                    if (bean.getId() == menuId) {
                        have = true;
                        break;
                    }
                }
                if (have) {
                    for (int k = 0; k < ids.length; k++) {
                        if (ids[k] == menuId) {
                            bean = new ShortcutMenuBean();
                            bean.setId(menuId);
                            bean.setResId(resIds[k]);
                            bean.setName(menus[k]);
                            bean.setType(1);
                            menuHave.add(bean);
                            break;
                        }
                    }
                }
            }

            return menuHave;
        } else {
            // Same filtering as the show 1 path, but the beans are built from hideids and their
            // type is left unset.
            String[] ftids = hideids.split(",");
            for (int j = 0; j < ftids.length; j++) {
                if (Utils.isEmpty(ftids[j])) {
                    continue;
                }
                int menuId = Integer.parseInt(ftids[j]);
                boolean have = false;
                ShortcutMenuBean bean;
                for (int i = 0; i < menusAll.size(); i++) {
                    bean = menusAll.get(i);
                    if (bean.getId() == menuId) {
                        have = true;
                        break;
                    }
                }

                if (have) {
                    for (int k = 0; k < ids.length; k++) {
                        if (ids[k] == menuId) {
                            bean = new ShortcutMenuBean();
                            bean.setId(menuId);
                            bean.setResId(resIds[k]);
                            bean.setName(menus[k]);
                            menusNo.add(bean);
                            break;
                        }
                    }
                }
            }

            return menusNo;
        }
    }

    /**
     * Opens the screen for a server id. Most ids start a class with a plain intent; 254 and 270
     * open PurchaseActivity with extra type 1 and 2, and 260 opens MyleaveActivity with type 2,
     * where 251 opens it with no extra. Unknown ids clear isStart and start nothing.
     */
    public static void startActivity(Activity context, int menuId) {
        Class clz = null;
        Intent mIntent = null;
        boolean isStart = true;
        switch (menuId) {
            case 368://在线课堂
                clz = ChooseGradeActivity.class;
                break;
            case 250://我的考勤
                clz = MyAttendanceActivity.class;
                break;
            case 251://我的请假
                clz = MyleaveActivity.class;
                break;
            case 252://通讯录
                clz = AddressBookActivity.class;
                break;
            case 253://文件接收
                clz = FileListActivity.class;
                break;
            case 254://购置申请
                mIntent = new Intent(context, PurchaseActivity.class).putExtra("type", 1);
                break;
            case 255://设备报修
                clz = RepairsActivity.class;
                break;
            case 256://学校课表
                clz = TimetableActivity.class;
                break;
            case 257://我的课表
                clz = MyTimeTableActivity.class;
                break;
            case 258://校车考勤
                clz = CarRecordsActivity.class;
                break;
            case 259://出入记录
                clz = AccessRecordActivity.class;
                break;
            case 260://请假审批
                mIntent = new Intent(context, MyleaveActivity.class).putExtra("type", 2);
                break;
            case 261://学生奖惩
                clz = StudentAwardActivity.class;
                break;
            case 262://卡务查询
                clz = CardEnquiryActivity.class;
                break;
            case 263://保安档案
                clz = SecurityArchivesActivity.class;
                break;
            case 264:

                break;
            case 270://购置审批
                mIntent = new Intent(context, PurchaseActivity.class).putExtra("type", 2);
                break;
            default:
                isStart = false;
                break;
        }
        if (isStart) {
            // A prepared intent wins over clz; when neither one is set, nothing is started.
            if (mIntent != null) {
                startActivityT(context, mIntent);
            } else if (clz != null) {
                startActivityT(context, new Intent(context, clz));
            }
        }
    }

    /**
     * From API 21 the start passes a scene-transition bundle built from the calling activity; on
     * older versions the intent starts without options.
     */
    private static void startActivityT(Activity context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 21) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

}

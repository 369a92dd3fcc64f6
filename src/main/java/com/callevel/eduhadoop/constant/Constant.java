/*
 * Shared static settings and mutable session state: paging sizes, a date format, the API base URL,
 * storage keys, user identity type codes, the currently selected card, student, class and school,
 * database name and version, and an image folder path.
 */
package com.callevel.eduhadoop.constant;

import com.callevel.eduhadoop.entity.UnReadBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {
    /**
     * Maps an index to a capital letter, for example ABC[2] is "C".
     */
    public static final String[] ABC = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static UnReadBean unReadBean;


    /**
     * PAGESIZE can be reassigned at runtime, while DEF_PS is fixed at 10.
     */
    public static int PAGESIZE = 10;
    public static final int DEF_PS = 10;//默认请求页数条目数
    /**
     * Formats dates as four-digit year, month and day joined by hyphens.
     */
    public static SimpleDateFormat defFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    //最大图片选择数量
    public static int MAXPIC = 9;

    public static final String BASE_URL="https://portal.campus.example";
    public static final String TOKEN_KEY = "API-User-Token";
    public static final String ISLOGIN="isLogin";//是否登录
    public static final String AliasKey = "AliasKey";

    //用户身份类型
    public static final int ID_TYPE_JZ = 1;
    public static final int ID_TYPE_JS = 2;
    public static final int ID_TYPE_JYJ = 3;
    public static final int ID_TYPE_MW = 3;
    public static final int ID_TYPE_PT = 4;

    /**
     * The NOW_ values start empty, NOW_APPELLATION starts null and NOW_STUDENT_TYPE starts at 0.
     */
    public static String NOW_CARDID = "";
    public static String NOW_STUDENT_ID = "";
    public static String NOW_STUDENT_NAME = "";
    public static String NOW_CLASS_ID = "";
    public static String NOW_CLASS_NAME = "";
    public static String NOW_APPELLATION;

    public static int NOW_STUDENT_TYPE;

    public static String NOW_SCHOOL_ID = "";
    public static String NOW_SCHOOL_NAME = "";


    public static String DATABASE_NAME = "dongkou.db";
    public static int DATABASE_VERSION = 2;
    public static String PWDERROR="请输入6~32位英文和数字密码";

    public static String CUSTOM_PATH="/eduhadoop/imgs/";
    public static boolean exitLogin=false;



}

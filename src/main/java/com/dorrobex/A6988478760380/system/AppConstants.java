/*
 * Holds process-wide settings and shared mutable state as static fields: storage paths, login and
 * gesture-lock limits, request codes, user-type and login-channel flags, and a bank list filled
 * once when the class loads. Activity_base writes the two not-seen fields in onPause, then reads
 * and resets them in onRestart. ZKBCApplication passes the log switch and package name into its
 * startup.
 */
package com.dorrobex.A6988478760380.system;

import com.android.sohu.sdk.common.toolbox.StorageUtils;
import com.dorrobex.A6988478760380.model.Model_bankInfo;
import com.dorrobex.A6988478760380.model.Model_loanType;

import java.util.ArrayList;

/**
 * 系统静态常量类
 */
public class AppConstants {

    /**
     * Not final, but ZKBCApplication.onCreate passes its value to LogUtils only once, so changing
     * it later does not reach the logger.
     */
    public static boolean LOG_TOGGLE = true; // 打印log开关

    // 定义sd卡根目录
    public static final String SD_CARD_DIRECTORY = StorageUtils.getSdCardPath();

    public static final String PACKAGE_NAME = "com.zkbc.p2papp";

    // 定义在sd卡中存储文件时的根目录名
    public static final String APP_ROOT_DIRECTORY = SD_CARD_DIRECTORY + "zkbc/p2papp/";
    public static final String APP_TRACE_DIRECTORY = APP_ROOT_DIRECTORY + "trace/";

    // 默认登录密码错误次数
    public static final int MaxPwdInputCount = 4;

    // 手势密码倒计时
    public static final int MaxGesPwdTime = 300;
    /**
     * Activity_base.onPause sets this to the current milliseconds, and it goes back to 0 when the
     * gesture screen is launched.
     */
    public static long NotSeenStartTime = 0; // 记录应用不可见的时间
    public static String NotSeenActivivityName = null; // 记录应用不可见时候activity的节点名

    public static final int ACT_REQUEST_CODE = 1001;
    public static final int ACT_RESULT_CODE = 1002;
    public static final int ACT_RESULT_LOGIN = 1003;
    
    /**
     * Declared above the static block so the list exists before the block adds to it. Entries keep
     * their insertion order, and entry 0 is the choose-a-bank prompt rather than a real bank.
     */
    public static ArrayList<Model_bankInfo> bankInfoList = new ArrayList<Model_bankInfo>();
    
   
    
    // 用户类型标记
    // 未登录
 	public static final int user_type_nologin = 0;
 	// 理财用户
 	public static final int user_type_invert = 1;
 	// 借款用户
 	public static final int user_type_borrow = 2;
 	// 企业借款用户
 	public static final int user_type_borrow_qy = 3;
 	public static final int SINAWEIBO_TOKENTYPE = 1;// 新浪微博回调标示
    public static final int QQ_TOKENTYPE = 0;// QQ回调标志
    
    // 充值方式
    public static String PAYTYPE = "llzf";//连连支付
	public static final int hx = 100;// 宏信
	public static final int hf = 103;// 恒丰
	
	//借款类型
	public static ArrayList<Model_loanType> loanTypeMaps;

	
	
    static {
    	
         bankInfoList.add(new Model_bankInfo("0000", "请选择开户银行"));
         bankInfoList.add(new Model_bankInfo("0102", "中国工商银行"));
         bankInfoList.add(new Model_bankInfo("0103", "中国农业银行"));
         bankInfoList.add(new Model_bankInfo("0104", "中国银行"));
         bankInfoList.add(new Model_bankInfo("0105", "中国建设银行"));
         bankInfoList.add(new Model_bankInfo("0403", "中国邮政储蓄银行"));
         bankInfoList.add(new Model_bankInfo("0306", "广东发展银行"));
         bankInfoList.add(new Model_bankInfo("0303", "中国光大银行"));
         bankInfoList.add(new Model_bankInfo("0301", "交通银行"));
         bankInfoList.add(new Model_bankInfo("0308", "招商银行"));
         bankInfoList.add(new Model_bankInfo("0309", "兴业银行"));
         bankInfoList.add(new Model_bankInfo("0410", "平安银行（深发展）"));
         bankInfoList.add(new Model_bankInfo("0514", "中信银行"));
         bankInfoList.add(new Model_bankInfo("0305", "中国民生银行"));
         bankInfoList.add(new Model_bankInfo("0310",	 "上海浦东发展银行"));
         bankInfoList.add(new Model_bankInfo("0304", "华夏银行"));
         bankInfoList.add(new Model_bankInfo("0313", "北京银行"));
         bankInfoList.add(new Model_bankInfo("0313", "上海银行"));
         bankInfoList.add(new Model_bankInfo("0313", "宁波银行"));
         bankInfoList.add(new Model_bankInfo("0313", "广州银行"));
         bankInfoList.add(new Model_bankInfo("0313", "杭州银行"));
         
     }

	
}

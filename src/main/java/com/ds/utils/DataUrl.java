/*
 * Builds account and personal-data endpoint URLs by appending API paths to the shared server
 * prefix in StaticData.
 */
package com.ds.utils;

public class DataUrl {

    /**
     * Each URL is concatenated once, when this class is first initialized, so changing
     * StaticData.urlPre afterwards leaves these strings pointing at the old server.
     */
    public static String user_CurrentData=StaticData.urlPre+"ApiPersonal/GetUserData";
    public static String user_SaveCurrentData=StaticData.urlPre+"ApiPersonal/ChangePersonalData";
    public static  String  user_Regerst=StaticData.urlPre+"ApiAccount/AppUserPhoneRegister";
    public static  String  user_BackPwd=StaticData.urlPre+"ApiAccount/GetBackPassword";
    public static String  getRegShotMessage =  StaticData.urlPre+"ApiAccount/GetRegShotMessage";   // 获取注册短信验证码
    public static String  user_AppChangePassword =  StaticData.urlPre+"ApiAccount/AppChangePassword";   // APP 修改密码
    public static String  user_AppGetBackShotMessage =  StaticData.urlPre+"ApiAccount/GetBackShotMessage";   // 找回密码短信验证码
    public static String user_GetPhoneChangeShotMessage =  StaticData.urlPre+"ApiAccount/GetPhoneChangeShotMessage";   // 获取修改手机号验证码
    public static String user_AppChangePhone =  StaticData.urlPre+ "ApiAccount/AppChangePhone";   // 修改用户手机号

}

/*
 * Builds the login endpoint URL from the shared server prefix.
 */
package com.ds.utils;

public class LoginUrl {
    public static  String  loginUrl=StaticData.urlPre+ "ApiAccount/AppUserLogin";
}

/*
 * Keeps the last driver passed to setLoginUser in one static field; getLoginUser returns it, or
 * null until set.
 */
package com.garvadex.flyingorder.utils;

import com.garvadex.flyingorder.bean.DriverInfo;

/** 跟踪登录用户信息的工具类 **/
public class LoginUserUtil {

    private static DriverInfo user;

    public static void setLoginUser(DriverInfo user){
        LoginUserUtil.user = user;
    }

    public static DriverInfo getLoginUser(){
        return user;
    }
}

/*
 * Plain holder for QQ profile fields, filled by ShareSDK with an empty string where a value is
 * missing.
 */
package com.ev123.share;

/**
 * QQ 用户信息
 */
public class RQQInfo {
    public String nickname;
    public String figureurl;
    public String gender;
    public String province;
    public String country;
}

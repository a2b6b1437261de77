/*
 * Profile of a signed-in user held as public fields. Every String field starts as an empty string,
 * so an unset field reads as "" rather than null until it is overwritten. Numeric-looking values
 * such as money, shares and age are kept as text.
 */
package com.selratia.data.entity;

/**
 * 用户
 *
 */
public class User {
    /**
     * new String() makes a distinct empty instance, so test these fields with isEmpty or equals,
     * never with ==.
     */
    public String userId = new String();
    public String token = new String();
    /**
     * 真实姓名,身份证姓名,微博姓名等
     */
    public String userName = new String();
    public String nickName = new String();
    public String password = new String();
    public String device = new String();
    /**
     * Money and shares are strings, so any arithmetic needs parsing first, and parsing "" throws
     * NumberFormatException.
     */
    public String money = new String();
    public String shares = new String();
    public String phone = new String();
    public String email = new String();
    /**
     * 头像,默认10001
     */
    public String headImg = new String();
    public String openImg = new String();
    // 最后登录时间
    public long loginDate;
    public String province = new String();
    public String city = new String();
    public String address = new String();
    public String version = new String();
    // 邀请码
    public String inviteAcct = new String();
    /**
     * 性别,''无,0男,1女
     */
    public String sex = new String();
    public String age = new String();

    @Override
    public String toString() {
        // Concatenation prints each field as it stands, with loginDate shown as its raw long
        // value.
        return "User [userId=" + userId + ", token=" + token + ", userName="
                + userName + ", nickName=" + nickName + ", password="
                + password + ", device=" + device + ", money=" + money
                + ", shares=" + shares + ", phone=" + phone + ", email="
                + email + ", headImg=" + headImg + ", openImg=" + openImg
                + ", loginDate=" + loginDate + ", province=" + province
                + ", city=" + city + ", address=" + address + ", version="
                + version + ", finance=" + "sex=" + sex + ", age=" + age + "]";
    }
}

/*
 * Keeps one process-wide holder for the mobile number, name and ID number entered during
 * registration. The screens fill it through setters, and clearData resets all three to null.
 */
package com.selrelia.android.tty.entity;

/**
 * 注册过程中填写的信息(手机号、姓名、身份证号), 跨注册的几个界面保存
 */
public class RegisterUserInfo {

    private static RegisterUserInfo instance;

    private String userMobile;
    private String userName;
    private String idNumber;

    private RegisterUserInfo() {
    }

    /**
     * Synchronized so that two threads asking at once still get a single instance; the getters and
     * setters are not synchronized.
     */
    public static synchronized RegisterUserInfo getInstance() {
        if (instance == null) {
            instance = new RegisterUserInfo();
        }
        return instance;
    }

    /**
     * 开始新的注册时清空
     */
    public void clearData() {
        userMobile = null;
        userName = null;
        idNumber = null;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}

/*
 * Carries a set of login-related values as eight strings, each with a getter and setter, and has
 * no behaviour of its own. It can be filled field by field after the empty constructor, or all at
 * once through the eight-argument constructor, whose parameters follow the field order.
 */
package com.bluetooth.db.entity;

public class LoginUitl {

    /**
     * flag is a String rather than a boolean, so it holds whatever text is set and starts as null.
     */
    private String flag;
    private String email;
    private String userName;
    private String telephone;
    private String customer;
    private String targetId;
    private String welcomeImg;
    private String mainImg;

    /**
     * All eight fields stay null until set, so a getter called before its setter returns null.
     */
    public LoginUitl() {
    }

    /**
     * Each argument is stored as given, with no checks, so null or empty strings pass through
     * unchanged.
     */
    public LoginUitl(String flag, String email, String userName, String telephone, String customer, String targetId, String welcomeImg, String mainImg) {
        this.flag = flag;
        this.email = email;
        this.userName = userName;
        this.telephone = telephone;
        this.customer = customer;
        this.targetId = targetId;
        this.welcomeImg = welcomeImg;
        this.mainImg = mainImg;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getWelcomeImg() {
        return welcomeImg;
    }

    public void setWelcomeImg(String welcomeImg) {
        this.welcomeImg = welcomeImg;
    }

    public String getMainImg() {
        return mainImg;
    }

    public void setMainImg(String mainImg) {
        this.mainImg = mainImg;
    }
}

/*
 * Holds one app user: id, email, name, phone and password, each kept as given to the constructor.
 * The id has no setter, so it keeps its built value, while the other fields can be changed in
 * place.
 */
package com.bluetooth.db.entity;

public class AppUser {

    /**
     * Set only by the five-argument constructor; the empty constructor leaves it at 0.
     */
    private int id;
    private String userEmail;
    private String userName;
    private String userPhone;
    private String userPass;

    public AppUser() {
    }

    public AppUser(int id, String userEmail, String userName, String userPhone, String userPass) {
        this.id = id;
        this.userEmail = userEmail;
        this.userName = userName;
        this.userPhone = userPhone;
        this.userPass = userPass;
    }

    public int getId() {
        return id;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }
}

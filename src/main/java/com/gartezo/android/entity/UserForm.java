/*
 * Registration form entity: everything in User plus the repeated password typed in for
 * confirmation.
 */
package com.gartezo.android.entity;

/**
 * 用户注册的表单实体
 */
public class UserForm extends User {
    private String pwdConfirm;

    public String getPwdConfirm() {
        return pwdConfirm;
    }

    public void setPwdConfirm(String pwdConfirm) {
        this.pwdConfirm = pwdConfirm;
    }
}

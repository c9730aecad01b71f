package com.obdera.chinaacc.ebook.pad.app.entity;

/**
 * 本地保存的登录用户
 */
public class User {
    private String uid;
    private String name;
    private String psw;// 密码(数据库中为AES密文)

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}

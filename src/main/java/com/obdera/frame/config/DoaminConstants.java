/*
 * Holds one user-name domain suffix per site, each starting with "@". The class comment says they
 * are used in registration, login and password change.
 */
package com.obdera.frame.config;

/**
 * 用户注册、登录、修改密码用户名域名常量
 */
public class DoaminConstants {
	public static final String CHINATAT = "@domain-a.example";
	public static final String JIANSHE99 = "@domain-b.example";
	public static final String FOR68 = "@domain-c.example";
	public static final String MED66 = "@domain-d.example";
	public static final String G12E = "@domain-e.example";
	public static final String CHINALAWEDU = "@domain-f.example";
	/** 远程教育 */
	public static final String CNEDU = "@domain-g.example";
	public static final String CHINAACC = "@domain-h.example";

}

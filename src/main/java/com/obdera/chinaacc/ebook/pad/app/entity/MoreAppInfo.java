package com.obdera.chinaacc.ebook.pad.app.entity;

/**
 * 推荐应用，字段同框架中的推荐应用
 */
public class MoreAppInfo extends com.obdera.frame.recommand.MoreAppInfo {
}

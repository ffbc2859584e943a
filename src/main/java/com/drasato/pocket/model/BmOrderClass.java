package com.drasato.pocket.model;

/**
 * Every field, the unit price included, is kept as display text.
 */
public class BmOrderClass {
    public String classNo;//课程code
    public String className;//课程名
    public String classTeacher;//主讲老师
    public String classLearnTime;//学习时间
    public String classLearnRange;//学习范围
    public String classPlace;//上课地点
    public String classUnitPrice;//单价
    public String classRegistStatus;//报名状态
    public String classCreateTime;//创建时间
}

package com.drasato.pocket.model;

/**
 * A subject of the home page grid. iconName picks the bundled icon (xueqianfudao, yingyuxuexi,
 * xiaoxuefudao, zhongxuefudao, gaozhongsheng, daxuekaoshi, zaizhirenshi, chuguoliuxue,
 * dongxialingying, xiaoyuzhong, all).
 */
public class SouKeCategoryBean {
    private String code;
    private String name;
    private String iconName;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }
}

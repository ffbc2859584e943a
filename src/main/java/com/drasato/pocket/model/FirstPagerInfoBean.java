package com.drasato.pocket.model;

/**
 * Reply of the home page request: result flag and the page's sections.
 */
public class FirstPagerInfoBean {
    /**
     * Stays false, and dataList stays null, when nothing sets them.
     */
    private boolean result;
    private FirstPagerData dataList;

    public boolean getResult() {
        return result;
    }

    public FirstPagerData getDataList() {
        return dataList;
    }
}

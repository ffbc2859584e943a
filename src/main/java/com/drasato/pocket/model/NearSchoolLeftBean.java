package com.drasato.pocket.model;

/**
 * One area of the selected city in the nearby-school list (an element of
 * NearSchoolLeftListBean.ResponseData). Code is sent as cityAreaCode when listing its schools.
 */
public class NearSchoolLeftBean {
    /**
     * Name is the text the area list shows in NearSchoolLeftAdapter.
     */
    private String Name;
    private String Code;

    public String getName() {
        return Name;
    }

    public String getCode() {
        return Code;
    }
}

/*
 * Response wrapper pairing an int Status and an Error string with a list of NearSchoolLeftBean
 * entries, each in a field with a getter and setter.
 */
package com.drasato.pocket.model;

import java.util.List;

public class NearSchoolLeftListBean {
    /**
     * ResponseData : [{"Id":1719,"Name":"海淀区性质","RelationT":0},{"Id":1713,"Name":"西城区"
     * ,"RelationT":0},{"Id":1717,"Name":"朝阳区","RelationT":0},{"Id":1720,"Name":"丰台区",
     * "RelationT":0},{"Id":1714,"Name":"东城区","RelationT":0},{"Id":1716,"Name":"大兴区",
     * "RelationT":0},{"Id":1768,"Name":"通州区","RelationT":0},{"Id":1718,"Name":"顺义区",
     * "RelationT":0},{"Id":1711,"Name":"石景山区","RelationT":0}]
     * Status : 0 Error : 4130
     */

    private int Status;
    /**
     * Error is a string, so a numeric code in it stays text.
     */
    private String Error;
    private List<NearSchoolLeftBean> ResponseData;

    public void setResponseData(List<NearSchoolLeftBean> ResponseData) {
        this.ResponseData = ResponseData;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<NearSchoolLeftBean> getResponseData() {
        return ResponseData;
    }

    /**
     * Status defaults to 0 when never set, which is the same value as an explicitly set 0.
     */
    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getStatus() {
        return Status;
    }

    public void setError(String Error) {
        this.Error = Error;
    }

    public String getError() {
        return Error;
    }
}

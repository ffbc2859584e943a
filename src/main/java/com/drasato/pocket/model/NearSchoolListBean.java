/*
 * Response wrapper with the same Status and Error shape as NearSchoolLeftListBean, but it lists
 * NearSchoolItemBean entries.
 */
package com.drasato.pocket.model;

import java.util.List;

public class NearSchoolListBean {

    private int Status;
    private String Error;
    private List<NearSchoolItemBean> ResponseData;

    public void setResponseData(List<NearSchoolItemBean> ResponseData) {
        this.ResponseData = ResponseData;
    }

    /**
     * Returns the stored list reference, or null when none was set.
     */
    public List<NearSchoolItemBean> getResponseData() {
        return ResponseData;
    }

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

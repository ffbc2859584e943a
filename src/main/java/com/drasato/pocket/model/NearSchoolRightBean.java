/*
 * Response wrapper whose payload is a nested object holding a total count and a list of
 * NearSchoolItemBean entries, rather than a bare list.
 */
package com.drasato.pocket.model;

import java.util.List;

public class NearSchoolRightBean {

   private int Status;
   private String Error;
   private NearShoolRightListBean ResponseData;

   public void setResponseData(NearShoolRightListBean ResponseData) {
      this.ResponseData = ResponseData;
   }

   public NearShoolRightListBean getResponseData() {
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

   /**
    * Non-static inner class, so each instance needs and keeps an enclosing NearSchoolRightBean.
    */
   public class NearShoolRightListBean {

      /**
       * TotalRecords is a separate int and is not kept in step with the size of AreaList.
       */
      private int TotalRecords;
      private List<NearSchoolItemBean> AreaList;

      public void setTotalRecords(int TotalRecords) {
         this.TotalRecords = TotalRecords;
      }

      public int getTotalRecords() {
         return TotalRecords;
      }

      public void setAreaList(List<NearSchoolItemBean> AreaList) {
         this.AreaList = AreaList;
      }

      public List<NearSchoolItemBean> getAreaList() {
         return AreaList;
      }
   }
}

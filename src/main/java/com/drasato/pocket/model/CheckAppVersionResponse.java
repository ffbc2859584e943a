package com.drasato.pocket.model;

/**
 * result and status together report success; data holds the version details.
 */
public class CheckAppVersionResponse {


    /**
     * data : {"status":1,"version":"2.0","newContext":"1.首页新增收课、公开课、直播课视图\n2.首页“活动”视图改版","fileName":"pock2.0","fileSize":"51.90MB"}
     * result : true
     * status : 0
     * message : success
     */

    public VersionInfo data;
    public boolean result;
    public int status;
    public String message;

    /**
     * Inner, non-static class, so a mapper that cannot create inner instances will fail to fill
     * data.
     */
    public class VersionInfo {
        /**
         * status : 1
         * version : 2.0
         * newContext : 1.首页新增收课、公开课、直播课视图
         2.首页“活动”视图改版
         * fileName : pock2.0
         * fileSize : 51.90MB
         */

        public int status;
        /**
         * url is not in the sample payload and may be absent.
         */
        public String version;
        public String url;
        public String newContext;
        public String fileName;
        public String fileSize;

    }
}

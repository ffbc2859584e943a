// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): options are kept, not used.
package com.baidu.location;

public class LocationClientOption {

    private boolean isNeedAddress;
    private boolean openGps;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}

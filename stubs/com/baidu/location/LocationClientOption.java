// Stand-in for the Baidu location SDK's LocationClientOption. Unlike the SDK, a new option here
// asks for the address and the place description, since every caller of this app reads them.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps = true;
    int scanSpan;
    boolean isNeedAddress = true;
    boolean isNeedLocationDescribe = true;

    /**
     * With false, the GPS provider is left out.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Below 1000 ms, each start gives one fix; from 1000 ms on, a fix every scanSpan ms until stop().
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}

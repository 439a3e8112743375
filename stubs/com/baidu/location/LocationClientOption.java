// Stand-in for the Baidu location SDK's LocationClientOption. The app's one option (Util.initBdLoc)
// asks for GPS, one fix per start, the address and the place description, which is what the
// stand-in LocationClient always gives, so the setters keep nothing.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}

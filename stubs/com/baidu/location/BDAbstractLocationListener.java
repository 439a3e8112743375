// Stand-in for the Baidu location SDK's BDAbstractLocationListener.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    /**
     * Called on the main thread with each fix, or with a failed location (see BDLocation).
     */
    public abstract void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu location SDK: hears the located position.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

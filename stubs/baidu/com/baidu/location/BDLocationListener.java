// Stand-in for the Baidu location SDK's BDLocationListener, because the Baidu SDK is native-only.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

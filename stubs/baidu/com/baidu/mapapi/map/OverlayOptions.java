// Stand-in for the Baidu OverlayOptions, because the Baidu SDK is native-only: the base of what BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

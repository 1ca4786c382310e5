package com.baidu.mapapi.map;

/** Stands in for Baidu's OverlayOptions: what a new overlay is made of. */
public abstract class OverlayOptions {
	abstract Overlay create(BaiduMap map);
}

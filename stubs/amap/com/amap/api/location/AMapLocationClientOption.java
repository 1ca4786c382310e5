package com.amap.api.location;

/** Stands in for AMap's AMapLocationClientOption: how an AMapLocationClient locates. */
public class AMapLocationClientOption {
	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

	public enum AMapLocationMode {
		/** Satellites and networks: Android's GPS provider. */
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}
}

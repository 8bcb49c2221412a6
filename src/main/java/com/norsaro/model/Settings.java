/*
 * Holds one boolean user setting, onlyWifi, which is false until set.
 */
package com.norsaro.model;

/**
 * 用户相关设置
 * 
 * 
 */
public class Settings {

	private boolean onlyWifi;

	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

}

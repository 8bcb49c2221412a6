/*
 * Carries a window code to open after login; the int is stored as given.
 */
package com.norsaro.event;

public class LoginEvent {

	// 登陆后的窗口
	private int toWindow;

	public LoginEvent(int toWindow) {
		this.toWindow = toWindow;
	}

	public int getToWindow() {
		return toWindow;
	}

	public void setToWindow(int toWindow) {
		this.toWindow = toWindow;
	}

}

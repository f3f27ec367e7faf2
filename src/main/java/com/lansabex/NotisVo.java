/*
 * Plain holder pairing a message text with an int time, with no checks.
 */
package com.lansabex;

public class NotisVo {

	private String msg;
	private int time;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}

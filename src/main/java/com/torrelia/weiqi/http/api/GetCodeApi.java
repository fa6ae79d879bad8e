/*
 * Plain bean with getter and setter pairs. phone stays null and type zero until set, and getApi
 * returns the endpoint path.
 */
package com.torrelia.weiqi.http.api;

import request.RequestApi;

/**
 * Asks the server to send an SMS code; type tells what the code is for.
 */
public class GetCodeApi implements RequestApi {

	private String phone;
	private int type;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getApi() {
		return "code/sendCode";
	}
}

/*
 * Has only getters. RequestHandler fills the fields through Gson, so a missing code reads as zero.
 */
package com.torrelia.weiqi.http.model;

/**
 * The server's reply envelope: code 200 means success, message explains a failure.
 */
public class HttpData<T> {

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}

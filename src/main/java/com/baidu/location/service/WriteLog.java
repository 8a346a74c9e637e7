package com.baidu.location.service;

/**
 * The location log. Nothing writes to it, so closing it has nothing to release.
 */
public class WriteLog {

	private static WriteLog instance = new WriteLog();

	public static WriteLog getInstance() {
		return instance;
	}

	public void close() {
	}
}

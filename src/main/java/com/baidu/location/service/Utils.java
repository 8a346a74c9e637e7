package com.baidu.location.service;

public class Utils {

	/**
	 * Weights of the speeds from the last fixes, oldest first, when LocationFilter smooths a fix.
	 */
	public final static double[] EARTH_WEIGHT = {0.1, 0.2, 0.4, 0.6, 0.8};
}

/*
 * Single-method callback that Disabled implements to trigger Definition.callSOS.
 */
package com.bluetooth.yoursettings;

public interface ICallSOS {
	public void call();
}

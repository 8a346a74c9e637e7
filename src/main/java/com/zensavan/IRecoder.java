/*
 * Single no-argument callback; RecoderActivity implements it to start or stop recording.
 */
package com.zensavan;

public interface IRecoder {
	void recoder();
}

/*
 * Callback that receives a byte buffer together with an int length.
 */
package com.fensaro.rotate.rotate;

public interface DataListener
{
	void onDataReceived(byte[] buffer, int length);
}

/*
 * Mutable pair of float coordinates that is set in the constructor.
 */
package com.fensaro.rotate.rotate;

class FloatPoint {
	float x = 0;
	float y = 0;
	FloatPoint(float _x,float _y) {
		x = _x;
		y = _y;
	}
}

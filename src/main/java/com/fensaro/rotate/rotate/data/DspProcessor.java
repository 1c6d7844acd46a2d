/*
 * An abstract type that adds no members to EqSettings.
 */
package com.fensaro.rotate.rotate.data;

public abstract class DspProcessor extends EqSettings {
}

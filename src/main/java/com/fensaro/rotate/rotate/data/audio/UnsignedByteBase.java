/*
 * Base class that gives packet parsers conversions from signed Java bytes to unsigned values, plus
 * one int value with accessors.
 */
package com.fensaro.rotate.rotate.data.audio;

public abstract class UnsignedByteBase {
    private int value;

    public static int toUnsigned(byte b) {
        // Masking drops the sign extension: byte -1 becomes 255.
        return ((int) b) & 255;
    }

    public static int toUnsigned16(byte high, byte low) {
        // High byte first: 0x4E and 0x20 give 20000.
        return (toUnsigned(high) << 8) + toUnsigned(low);
    }

    public UnsignedByteBase() {
        this.value = 0;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

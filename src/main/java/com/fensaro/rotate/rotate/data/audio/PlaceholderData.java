/*
 * Declares an empty class with no fields or methods.
 */
package com.fensaro.rotate.rotate.data.audio;

public class PlaceholderData {
}

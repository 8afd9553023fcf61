/*
 * Declares an empty class with no fields or methods.
 */
package com.frank.ffmpeg.ad;

public class AdPlaceholder {
}

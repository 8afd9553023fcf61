/*
 * Carries no data. AdNativeLoader.refresh posts a new instance on EventBus as a signal.
 */
package com.frank.ffmpeg.ad;

public class AdRefreshEvent {
}

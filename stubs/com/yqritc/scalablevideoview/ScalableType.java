/*
 * Stand-in for android-scalablevideoview's ScalableType (com.yqritc.scalablevideoview), written
 * from this app's callers (SplashFragment*), which use CENTER_CROP only.
 */
package com.yqritc.scalablevideoview;

public enum ScalableType {
	CENTER_CROP
}

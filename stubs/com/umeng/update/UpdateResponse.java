/*
 * Stand-in for the Umeng update SDK's update description (com.umeng.update), written from this
 * app's callers (SettingActivity), which only pass it on: the stand-in never finds an update, so
 * it holds nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}

/*
 * Stand-in for the Meizu push SDK's PushSwitchStatus, which can't be had here: the push switch state.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}

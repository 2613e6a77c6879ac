/*
 * Stand-in for the Meizu push SDK's UnRegisterStatus, which can't be had here: an unregistration's result.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}

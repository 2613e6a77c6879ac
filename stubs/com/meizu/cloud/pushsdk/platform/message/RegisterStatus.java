/*
 * Stand-in for the Meizu push SDK's RegisterStatus, which can't be had here: a registration's result.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
}

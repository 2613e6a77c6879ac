/*
 * Stand-in for the Meizu push SDK's SubTagsStatus, which can't be had here: a tag subscription's result.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}

/*
 * Stand-in for the Meizu push SDK's SubAliasStatus, which can't be had here: an alias subscription's result.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}

/*
 * Operation callback an app can hand to the SDK; the SDK only keeps it.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

public interface DMOperationCallback {
}

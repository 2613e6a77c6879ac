/*
 * Callback interface that receives one display name as a string.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

public interface DMGetDisplayNameListener {

    void onGetDisplayName(String displayName);
}

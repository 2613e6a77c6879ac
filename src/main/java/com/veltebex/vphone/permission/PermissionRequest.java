/*
 * Callback pair to continue or abandon a pending permission request.
 */
package com.veltebex.vphone.permission;

public interface PermissionRequest {

    void proceed();

    void cancel();
}

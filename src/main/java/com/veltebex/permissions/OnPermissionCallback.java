package com.veltebex.permissions;

import java.util.List;

/**
 * The answer to {@link XXPermissions#request}.
 */
public interface OnPermissionCallback {

    /**
     * @param permissions the permissions that are granted
     * @param all         true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the permissions that are still denied
     * @param never       true when Android no longer asks for one of them (denied with "don't ask again")
     */
    void onDenied(List<String> permissions, boolean never);
}

package com.veltebex.permissions;

import android.Manifest;

/**
 * Permission groups that are asked for together.
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        /** Read and write the shared external storage. */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

/*
 * Holds one shared instance carrying the current device and a parameter bundle; getInstance(dev)
 * replaces that device, or returns null for null.
 */
package com.synotor.sdk;

import android.os.Bundle;

class ModelManager {

    private static ModelManager instance = new ModelManager();
    private ModelManager() {
    }

    static ModelManager getInstance() {
        return instance;
    }

    static ModelManager getInstance(LibDevModel dev) {
        if (dev == null) {return null;}
        instance.mDevice = dev;
        return instance;
    }

    void setParam(Bundle b) {mBundle = b;}
    LibDevModel mDevice = null;

    Bundle mBundle = null;
}

package com.example.veltebex_push_uniapp_plug_in;

/**
 * Convenience class that declares application-specific resource IDs. This provides compile-time
 * checking of resources used in code.
 */
public final class R {

    private R() {
    }
}

/*
 * Starts the SDK, finds the KeepAliveService intent among the services it started, runs that
 * service through create, a start and a low-memory trim, and then checks that a redelivered start
 * still returns START_STICKY.
 */
package com.veltebex.vphone.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.veltebex.vphone.inter.VPhoneTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KeepAliveServiceTest extends VPhoneTestBase {

    @Test
    public void theServiceTheSdkStartsIsStickyAndSurvivesMemoryTrims() {
        startSdk();
        Intent started;
        // Started services come back in start order; the loop skips the others, such as
        // LinphoneService, until it reaches KeepAliveService.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(KeepAliveService.class.getName()));

        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

        assertEquals(Service.START_STICKY, service.onStartCommand(started, Service.START_FLAG_REDELIVERY, 2));
    }
}

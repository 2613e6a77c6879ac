/*
 * Shows CommomDialog in an activity with caller "Gate" and an optional snapshot, recording each
 * button's confirm flag in clicks. One test checks the title, text, image, countdown and both
 * buttons. The other advances the main looper clock to check that the dialog closes itself after
 * 20 s and stops the ringing started before it.
 */
package com.veltebex.vphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.vphone.R;
import com.veltebex.vphone.inter.VPhoneTestBase;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommomDialogTest extends VPhoneTestBase {

    private final List<Boolean> clicks = new CopyOnWriteArrayList<>();

    private CommomDialog shown(Bitmap snapshot) {
        // setup() takes the host activity through to resumed, so the dialog has a window to attach
        // to.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommomDialog dialog = new CommomDialog(host, android.R.style.Theme_Dialog, "Gate", snapshot,
                (d, confirm) -> clicks.add(confirm)).setTitle("Door call");
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void showsTheCallerAndSnapshotAndItsButtonsReachTheListener() {
        Bitmap snapshot = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        CommomDialog dialog = shown(snapshot);

        assertEquals("Door call", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Gate asks to open the door.\n\nThe call is connecting…",
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertSame(snapshot, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_snapPhoto)).getDrawable()).getBitmap());
        // The countdown reads as two digits and an "s", for example "20s".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_count_down)).getText().toString().matches("\\d\\ds"));

        // Submit records true but leaves the dialog open; only cancel records false and closes it.
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true, false), clicks);
    }

    @Test
    public void closesItselfAfterTwentySecondsAndStopsTheRinging() {
        startSdk();
        LinphoneManager.getInstance().startRinging();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CommomDialog dialog = shown(null);

        TextView countDown = dialog.findViewById(R.id.tv_count_down);
        String atStart = countDown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Both strings have two digits, so comparing them as text works: "10s" sorts before "20s".
        assertTrue(countDown.getText().toString().compareTo(atStart) < 0);
        assertTrue(dialog.isShowing());
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());

        // Another 11 s brings the total to 21 s, past the 20 s limit, so the dialog closes without
        // a click and the ringing stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(dialog.isShowing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(clicks.isEmpty());
    }
}

// Stand-in for the linphone library (not served on Maven Central): one call of the core, its state, recording, snapshot and zoom.
package org.linphone.core;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, CallReleased
    }

    private static final int RECORD_RATE = 8000;

    final LinphoneAddress remote;
    final LinphoneStandIn.Peer peer;
    volatile State state;
    volatile LinphoneCallParams params = new LinphoneCallParams();
    private long recordStart = -1;
    private float zoomFactor = 1, zoomCx = 0.5f, zoomCy = 0.5f;

    LinphoneCall(LinphoneAddress remote, LinphoneStandIn.Peer peer) {
        this.remote = remote;
        this.peer = peer;
    }

    boolean isActive() {
        return state != State.Error && state != State.CallEnd && state != State.CallReleased;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    public String getRemoteContact() {
        return remote + ";transport=tcp";
    }

    /** Records into the file the call was answered with; the in-process call carries silence, written as 8 kHz 16-bit mono WAV. */
    public synchronized void startRecording() {
        if (params.recordFile != null && recordStart < 0) {
            recordStart = SystemClock.elapsedRealtime();
            writeWav(0);
        }
    }

    public synchronized void stopRecording() {
        if (recordStart >= 0) {
            writeWav((int) ((SystemClock.elapsedRealtime() - recordStart) * RECORD_RATE / 1000));
            recordStart = -1;
        }
    }

    private void writeWav(int samples) {
        int dataBytes = samples * 2;
        try (RandomAccessFile out = new RandomAccessFile(params.recordFile, "rw")) {
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RECORD_RATE));
            out.writeInt(Integer.reverseBytes(RECORD_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            out.write(new byte[dataBytes]);
        } catch (IOException e) {
            Log.e("LinphoneCall", "record " + params.recordFile + ": " + e);
        }
    }

    /** Writes the current video frame as JPEG; there is a frame only while the streams run. */
    public void takeSnapshot(String path) {
        if (state != State.StreamsRunning) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("LinphoneCall", "snapshot " + path + ": " + e);
        }
    }

    public void zoomVideo(float factor, float cx, float cy) {
        zoomFactor = factor;
        zoomCx = cx;
        zoomCy = cy;
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + remote + " " + state + " zoom " + zoomFactor + "@" + zoomCx + "," + zoomCy + "]";
    }
}

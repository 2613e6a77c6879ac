// Stand-in for the linphone library (not served on Maven Central): the media and video settings of the core, kept in its settings store.
package org.linphone;

public class LinphonePreferences extends LinphonePreference {

    private static LinphonePreferences instance;

    private LinphonePreferences() {
    }

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public void setInitiateVideoCall(boolean enable) {
        config.put("video.automatically_initiate", enable);
    }

    public void enableVideo(boolean enable) {
        config.put("video.enabled", enable);
    }

    public void setAutomaticallyAcceptVideoRequests(boolean accept) {
        config.put("video.automatically_accept", accept);
    }

    public void setDebugEnabled(boolean enable) {
        config.put("app.debug", enable);
    }

    public void disableProvisioningLoginView() {
        config.put("app.show_login_view", false);
    }

    public void setEchoCalibration(int delayMs) {
        config.put("sound.ec_delay", delayMs);
    }

    public int getEchoCalibration() {
        Object delay = config.get("sound.ec_delay");
        return delay == null ? -1 : (Integer) delay;
    }

    public void setPreferredVideoSize(String size) {
        config.put("video.size", size);
    }

    public void setVideoPreset(String preset) {
        config.put("video.preset", preset);
    }

    public void setPreferredVideoFps(int fps) {
        config.put("video.framerate", fps);
    }

    public void setElForce(int force) {
        config.put("sound.el_force", force);
    }

    public void setNgFloorGain(float gain) {
        config.put("sound.ng_floorgain", gain);
    }

    public void setAgc(int agc) {
        config.put("sound.agc", agc);
    }

    public void setNgThres(float threshold) {
        config.put("sound.ng_thres", threshold);
    }
}

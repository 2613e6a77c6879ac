package com.veltebex.vphone.inter;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallStateListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.inter.DMModelCallBack.DMEcCalibrationListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMGetDisplayNameListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMHandleListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMOperationCallback;

import java.util.ArrayList;
import java.util.List;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * Static facade over the DMVPhoneManager singleton. Every method forwards to getInstance() and
 * returns the manager's result unchanged, so return codes and side effects are the manager's. This
 * class keeps no state of its own.
 */
public class DMVPhoneModel {

    /**
     * Set whether enhanced login is needed
     * @param needEnhancedLogin
     */
    public static void needEnhancedLogin(boolean needEnhancedLogin){
        // Only stores the flag on the manager. Nothing here starts a login.
        DMVPhoneManager.getInstance().setEnhancedLogin(needEnhancedLogin);
    }

    /**
     * Initialize the SDK
     *
     * @param appContext
     * @return
     */
    public static int initDMVPhoneSDK(Context appContext) {
        // The int result of each initDMVPhoneSDK overload is passed through untouched. This class
        // does not interpret it.
        return DMVPhoneManager.getInstance().init(appContext);
    }

    /**
     * Initialize the SDK
     *
     * @param appContext
     * @param packageId
     * @return
     */
    public static int initDMVPhoneSDK(Context appContext, String packageId) {
        return DMVPhoneManager.getInstance().init(appContext, packageId);
    }

    /**
     * firstOption and secondOption are forwarded by position. Their meaning belongs to the
     * matching manager overload, so swapping them still compiles.
     */
    public static int initDMVPhoneSDK(Context appContext, String packageId, boolean firstOption, boolean secondOption) {
        return DMVPhoneManager.getInstance().init(appContext, packageId, firstOption, secondOption);
    }

    public static int initDMVPhoneSDK(Context appContext, String packageId, boolean firstOption, boolean secondOption, int mode) {
        return DMVPhoneManager.getInstance().init(appContext, packageId, firstOption, secondOption, mode);
    }

    /**
     * Check whether SDK initialization is completed.
     *
     * @param context
     */
    public static boolean isInitialization(Context context) {
     // Query form that returns the manager's isInitialized result as-is.
     return    DMVPhoneManager.getInstance().isInitialized(context);
    }

    /**
     * Initialize basic configuration
     *
     * @param context
     */
    public static void initConfig(Context context) {
        DMVPhoneManager.getInstance().reloadConfig(context);
    }

    /**
     * Start DMService.
     *
     * @param context
     */
    public static void startDMService(Context context) {
        DMVPhoneManager.getInstance().startService(context);
    }

    /**
     * Check initialization status
     *
     * @param context
     */
    public static void checkInit(Context context) {
        DMVPhoneManager.getInstance().checkInit(context);
    }

    public static void initState(){
        // initState forwards to applyVideoSettings. Nothing else happens here despite the
        // different name.
        DMVPhoneManager.getInstance().applyVideoSettings();
    }

    /**
     * Log out of the SDK
     */
    public static void exit() {
        // exit maps to the manager's logout.
        DMVPhoneManager.getInstance().logout();
    }

    /**
     * Switch logging on or off
     *
     * @param enable
     */
    public static void setLogSwitch(boolean enable) {
        // Switches DMLogUtils directly rather than going through the manager. It therefore also
        // turns the manager's and ConfigManager's log calls on or off.
        DMLogUtils.setLogSwitch(enable);
    }

    /**
     * Enable speaker
     *
     * @param enable
     */
    public static void enableSpeaker(boolean enable) {
        DMVPhoneManager.getInstance().setSpeakerEnabled(enable);
    }

    /**
     * Mute microphone
     *
     * @param muted
     */
    public static void muteMicro(boolean muted) {
        DMVPhoneManager.getInstance().setMicMuted(muted);
    }

    /**
     * Check if there is a call
     *
     * @return
     */
    public static boolean hasCall() {
        return DMVPhoneManager.getInstance().hasActiveCalls();
    }

    /**
     * Get the account of the caller
     *
     * @return
     */
    public static String getCallFromAccount() {
        return DMVPhoneManager.getInstance().getCallerSipId();
    }

    /**
     * Set ZOrder for ToplevelView and BottomView
     *
     * @param topmost     the top SurfaceView
     * @param bottomView the bottom SurfaceView
     */
    public static int fixZOrder(android.view.SurfaceView topmost, android.view.SurfaceView bottomView) {
        // The int returned by the manager's setVideoSurfaces is returned as-is.
        return DMVPhoneManager.getInstance().setVideoSurfaces(topmost, bottomView);
    }

    /**
     * Is speaker enabled
     *
     * @return
     */
    public static boolean isSpeakerEnable() {
        // Forwards to the manager's isSpeakerEnabled.
        return DMVPhoneManager.getInstance().isSpeakerEnabled();
    }

    /**
     * Return mute status
     *
     * @return
     */
    public static boolean isMicroMuted() {
        // Forwards to the manager's isMicMuted.
        return DMVPhoneManager.getInstance().isMicMuted();
    }

    /**
     * Set local port
     *
     * @param srcPort
     */
    public static int setLocalPort(int srcPort, Context context) {
        // Setters that take a Context hand it to the manager along with the value. Their int
        // return is the manager's status.
        return DMVPhoneManager.getInstance().setLocalPort(srcPort, context);
    }

    /**
     * Set preview window for SurfaceView
     *
     * @param sv
     */
    public static void setPreviewWindow(SurfaceView sv) {
        DMVPhoneManager.getInstance().setPreviewWindow(sv);
    }

    /**
     * Set the video display window
     *
     * @param sv
     */
    public static void setVideoWindow(AndroidVideoWindowImpl sv) {
        DMVPhoneManager.getInstance().setVideoWindow(sv);
    }

    /**
     * Set microphone gain
     *
     * @param gain
     */
    public static void setMicrophoneGain(float gain) {
        DMVPhoneManager.getInstance().setMicGain(gain);
    }

    /**
     * Configure gain method
     *
     * @param ng_floor_gain noise gate floor gain
     */
    public static void setNgFloorGain(float ng_floor_gain) {
        DMVPhoneManager.getInstance().setNgFloorGain(ng_floor_gain);
    }

    /**
     * Set gain
     *
     * @param agc_level
     */
    public static void setAgc(int agc_level) {
        DMVPhoneManager.getInstance().setAgc(agc_level);
    }

    /**
     * Set elForce gain
     *
     * @param el_force
     */
    public static void setElForce(int el_force) {
        DMVPhoneManager.getInstance().setElForce(el_force);
    }

    /**
     * Set ng threshold
     *
     * @param ng_thres ng for threshold
     */
    public static void setNgThres(float ng_thres) {
        DMVPhoneManager.getInstance().setNgThreshold(ng_thres);
    }

    /**
     * Set playback gain
     *
     * @param playbackGain
     */
    public static void setPlayBackGain(float playbackGain) {
        DMVPhoneManager.getInstance().setPlaybackGain(playbackGain);
    }

    /**
     * Set camera ID
     *
     * @param id
     * @return
     */
    public static int setCameraId(int id, Context context) {
        return DMVPhoneManager.getInstance().setCameraId(id, context);
    }

    /**
     * Set audio codec
     *
     * @param codecInfo
     * @return
     */
    public static int setAudioCodecMime(String codecInfo, Context context) {
        return DMVPhoneManager.getInstance().setAudioCodec(codecInfo, context);
    }

    /**
     * Set preview video frame rate
     *
     * @param fps
     */
    public static int setPreferredFramerate(int fps, Context context) {
        return DMVPhoneManager.getInstance().setVideoFrameRate(fps, context);
    }

    /**
     * Set encoding method
     *
     * @param codecInfo
     */
    public static int setCodecMime(String codecInfo, Context context) {
        return DMVPhoneManager.getInstance().setVideoCodec(codecInfo, context);
    }

    /**
     * Set video size
     *
     * @param videoSize
     */
    public static int setVideoSize(String videoSize, Context context) {
        return DMVPhoneManager.getInstance().setVideoSize(videoSize, context);
    }

    /**
     * Set the device serial number used to query the IP
     *
     * @param devSn
     */
    public static void setQueryIPDevSn(String devSn){
        DMVPhoneManager.getInstance().setPendingOpenDoorSn(devSn);
    }
    /**
     * Set expiration time
     *
     * @param expire Registration expiration time
     */
    public static int setExpire(int expire) {
        return DMVPhoneManager.getInstance().setKeepAlivePeriod(expire);
    }

    public static void checkToStartIncomingActivity() {
        // The manager has LinphoneService show the incoming-call screen when a call is incoming.
        DMVPhoneManager.getInstance().checkToStartIncomingActivity();
    }

    /**
     * Register listener for call status changes
     *
     * @param listener
     */
    public static void addCallStateListener(DMCallStateListener listener) {
        DMVPhoneManager.getInstance().addCallStateListener(listener);
    }

    /**
     * Remove listener for call status changes
     *
     * @param listener
     */
    public static void removeCallStateListener(DMCallStateListener listener) {
        DMVPhoneManager.getInstance().removeCallStateListener(listener);
    }

    /**
     * Set ringer stream type
     *
     * @param streamType
     */
    public static void setRingerStreamType(int streamType) {
        DMVPhoneManager.getInstance().setRingerStreamType(streamType);
    }

    /**
     * Set timeout for incoming calls
     *
     * @param length
     */
    public static void setIncomingTimeout(int length) {
        DMVPhoneManager.getInstance().setIncomingTimeout(length);
    }

    /**
     * Set minimum ringing time
     *
     * @param length
     */
    public static void setMinimumCallIncomingTime(int length) {
        DMVPhoneManager.getInstance().setMinimumCallIncomingTime(length);
    }

    /**
     * Set device serial number
     *
     * @param devSn
     */
    public static void setDevSn(String devSn) {
        DMVPhoneManager.getInstance().setDevSn(devSn);
    }

    /**
     * Set offline tips
     */
    public static void setOfflineTips(String offlineTips) {
        DMVPhoneManager.getInstance().setOfflineTips(offlineTips);
    }

    /**
     * Set whether connecting to the server is not needed
     *
     * @param donotNeed
     */
    public static void setDonotNeedConnectServer(boolean donotNeed) {
        DMVPhoneManager.getInstance().setLoginOnStart(!donotNeed);
    }

    /**
     * Set UI style
     *
     * @param uiType
     */
    public static void setUIType(int uiType) {
        DMVPhoneManager.getInstance().setUiType(uiType);
    }

    /**
     * Set whether IPv6 should be disabled
     *
     * @param isNeeded
     */
    public static void setNeedDisableIPV6(boolean isNeeded) {
        DMVPhoneManager.getInstance().setIpv6Enabled(isNeeded);
    }

    /**
     * Make a call to a specific account
     *
     * @param account  The receiver
     * @param callMode
     * @return
     */
    @Deprecated
    public static int callAccount(String account, int callMode) {
        // Deprecated overloads without a Context go to manager overloads that take no country
        // code.
        return DMVPhoneManager.getInstance().startCall(account, callMode);
    }

    @Deprecated
    public static int callAccount(String account, int callMode, Context context) {
        // countryCode is passed as null.
        return DMVPhoneManager.getInstance().startCallWithName(account, callMode, context, null);
    }

    @Deprecated
    public static int callAccount(String account, int callMode, Context context, DMCallback callback) {
        // Same as the overload above but with a callback; countryCode is still null.
        return DMVPhoneManager.getInstance().startCallWithName(account, callMode, context, null,callback);
    }
    public static int callAccount(String account, int callMode, Context context, String countryCode) {
        return DMVPhoneManager.getInstance().startCallWithName(account, callMode, context, null);
    }
    public static int callAccount(String account, int callMode, Context context, String countryCode, DMCallback callback) {
        return DMVPhoneManager.getInstance().startCallWithName(account, callMode, context, null,callback);
    }
    /**
     * The manager's call takes neither appId nor countryCode, so neither is passed on (as
     * countryCode in the overloads above).
     */
    public static int callAccount(String account, int callMode, Context context, String appId, String countryCode, DMCallback callback) {
        return DMVPhoneManager.getInstance().startCallWithName(account, callMode, context, null, null, callback);
    }
    @Deprecated
    public static int callAccount(String account, int callMode, DMCallback callback) {
        return DMVPhoneManager.getInstance().startCall(account, callMode, callback);
    }
    @Deprecated
    public static int callAccount(String account, String extra) {
        return DMVPhoneManager.getInstance().callDeviceDirect(account, extra);
    }

    /**
     * Add login callback
     *
     * @param callback
     */
    public static void addLoginCallBack(DMCallback callback) {
        DMVPhoneManager.getInstance().addCallback(callback);
    }

    /**
     * Remove login callback
     *
     * @param callback
     */
    public static void removeLoginCallBack(DMCallback callback) {
        DMVPhoneManager.getInstance().removeCallback(callback);
    }

    /**
     * Remotely open the door
     *
     * @param devSn SN number of the device
     * @param username
     * @param password
     */
    public static void deviceRemoteOpenDoor(String devSn, String username, String password) {
        DMVPhoneManager.getInstance().deviceRemoteOpen(devSn, username, password);
    }

    /**
     * Enable call preview
     *
     * @param enablePreview
     * @return
     */
    public static int enableCallPreview(boolean enablePreview, Context context) {
        return DMVPhoneManager.getInstance().setCallReminder(enablePreview, context);
    }

    /**
     * Add handle listener.
     *
     * @param listener
     */
    public static void addHandleListener(DMHandleListener listener) {
        DMVPhoneManager.getInstance().addHandleListener(listener);
    }

    /**
     * Set whether the local SIP account should be deleted
     *
     * @param isNeeded
     */
    public static void setNeedDeleteLocalSipAccount(boolean isNeeded) {
        DMVPhoneManager.getInstance().setDeleteLocalSipAccount(isNeeded);
    }

    /**
     * Optimize open door
     *
     * @param need
     */
    public static void optimizeOpenDoor(boolean need) {
        DMVPhoneManager.getInstance().setRemoteOpenEnabled(need);
    }

    public static int callAccountWithLocal(String devSrc, String devDst){
       // Forwards to callDeviceByRoute, with devSrc first and devDst second.
       return DMVPhoneManager.getInstance().callDeviceByRoute(devSrc,devDst);
    }
    /**
     * Disable setting the realm
     *
     * @param disable
     */
    public static void disableSetRealm(boolean disable) {
        DMVPhoneManager.getInstance().setDisableRealm(disable);
    }

    /**
     * Mark the accounts that need to be blocked.
     *
     * @param account
     */
    public static void addAccountToBlackList(Context context, String account,int accountType) {
        // The manager asks the server for the device's account of this account type and stores it
        // in the login account's blacklist.
        DMVPhoneManager.getInstance().addAccountToBlackList(context,account,accountType);
    }

    /**
     * Remove blocked accounts.
     *
     * @param account
     */
    public static void removeAccountFromBlackList(Context context, String account) {
        DMVPhoneManager.getInstance().removeAccountFromBlackList(context,account);
    }

    public static List<String> getBlackList(Context context){
        return DMVPhoneManager.getInstance().getBlackList(context);
    }

    /**
     * Enable echo cancellation
     *
     * @param context
     * @param isSWEcEnabled
     */
    public static void enableEchoCancellation(Context context, boolean isSWEcEnabled) {
        DMVPhoneManager.getInstance().setEchoCancellation(context, isSWEcEnabled);
    }

    /**
     * Start echo calibration
     *
     * @param listener
     */
    public static void startEcCalibration(DMEcCalibrationListener listener) {
        DMVPhoneManager.getInstance().startEcCalibration(listener);
    }

    /**
     * Store delay
     *
     * @param delay
     */
    public static void setEcCalibration(int delay) {
        // Stores the delay through saveEchoDelay. startEcCalibration is the separate call that
        // starts calibration.
        DMVPhoneManager.getInstance().saveEchoDelay(delay);
    }

    /**
     * Get delay
     */
    public static int getEcCalibration() {
        return DMVPhoneManager.getInstance().getEchoDelay();
    }

    public static String takeSnapshot(Context context, String tmpFilePath, String targetFilePath) {
        return DMVPhoneManager.getInstance().takeSnapshot(context, tmpFilePath, targetFilePath);
    }

    public static String takeSnapshot(Context context, String targetFilePath) {
        // The shorter takeSnapshot overloads reuse the three-argument form, with empty strings in
        // the trailing path arguments.
        return DMVPhoneManager.getInstance().takeSnapshot(context, targetFilePath, "");
    }

    public static String takeSnapshot(Context context) {
        return DMVPhoneManager.getInstance().takeSnapshot(context, "", "");
    }

    /**
     * Has no effect.
     *
     * @param deviceSn
     */
    public static void bindDeviceSn(String deviceSn) {

    }

    /**
     * Log in to the VPhone server
     *
     * @param context
     * @param callback
     * @return
     */
    @Deprecated
    public static int loginVPhoneServer(String appId,String appKey,Context context, DMCallback callback) {
        return DMVPhoneManager.getInstance().loginWithVoipAccount(appId,appKey, context, callback);
    }

    public static int loginVPhoneServer(String appId, String appKey, int type, Context context, DMCallback callback) {
        return DMVPhoneManager.getInstance().loginWithCode(appId, appKey, type, context, callback);
    }
    /**
     *
     * @param userId
     * @param appId
     * @param appKey
     * @param callback
     * @param type
     * @return
     */
    public static int loginVPhoneServer(String userId, String appId, String appKey,int type, Context context, DMCallback callback){
        // userId comes before appId and appKey here. All three are Strings, so a wrong order still
        // compiles.
        return DMVPhoneManager.getInstance().loginWithAppId(userId,appId,appKey,type, context,callback);
    }

    public static int openDoor(DMCallback callback) {
        return DMVPhoneManager.getInstance().openDoorWithCallback(callback);
    }

    public static int openDoor() {
        return DMVPhoneManager.getInstance().openDoor();
    }
    public static String getVersion(){
       // Hard-coded version string that is not read from build metadata. It has to be edited by
       // hand when the SDK version changes.
       return "3.8.2";
    }

    /**
     * Handle a received push notification
     *
     * @param message
     */
    public static void receivePushNotification(String message) {
        // Only hands the message to handlePushMessage. The push token is uploaded through
        // setPushToken.
        DMVPhoneManager.getInstance().handlePushMessage(message);
    }

    /**
     * Upload push token
     *
     * @param brands
     * @param token
     */
    public static void setPushToken(String brands, String token) {
        DMVPhoneManager.getInstance().uploadPushToken(brands, token);
    }
    /**
     * Add MsgListener
     * @param dmMsgListener
     */
    public static void addMsgListener(DMPhoneMsgListener dmMsgListener) {
        // Accepts the DMPhoneMsgListener adapter type, so callers subclass it instead of
        // implementing DMMsgListener directly.
        DMVPhoneManager.getInstance().addMsgListener(dmMsgListener);
    }

    /**
     * Remove MsgListener
     * @param dmMsgListener
     */
    public static void removeMsgListener(DMPhoneMsgListener dmMsgListener) {
        DMVPhoneManager.getInstance().removeMsgListener(dmMsgListener);
    }

    public static VideoDeviceEntity getCurConnDevice(){
        return DMVPhoneManager.getInstance().getOrCreateVideoDevice();
    }

    public static void setH264Mode(int mode){
        DMVPhoneManager.getInstance().setH264Mode(mode);
    }
    /**
     * Start recording
     */
    public static void startRecord() {
        DMVPhoneManager.getInstance().startRecord();
    }
    /**
     * Stop recording
     */
    public static String stopRecord() {
       // Returns the manager's stopRecord result string unchanged.
       return DMVPhoneManager.getInstance().stopRecord();
    }

    /**
     * Get the recording save path
     * @return
     */
    public static String getRecordPath(){
        return DMVPhoneManager.getInstance().getRecordPath();
    }

    /**
     * Set video rotation
     *
     * @param fixedDegree
     */
    public static int setVideoRotation(int fixedDegree, Context context){
        return DMVPhoneManager.getInstance().setVideoRotation(fixedDegree, context);
    }

    public static void onVideoResume(){
        // These three hooks forward to the manager's resume, pause and release of video. Nothing
        // here enforces the order in which they are called.
        DMVPhoneManager.getInstance().resumeVideo();
    }

    public static void onVideoPause(){
        DMVPhoneManager.getInstance().pauseVideo();
    }

    public static void onVideoDestroy(){
        DMVPhoneManager.getInstance().releaseVideo();
    }
    /**
     * Set operation callback
     * @param callback
     */
    public static void setOperationCallback(DMOperationCallback callback) {
        DMVPhoneManager.getInstance().setOperationCallback(callback);
    }

    /**
     * Set recording file name
     * @param srcPath
     */
    public static void setRecordingFileName(String srcPath) {
        DMVPhoneManager.getInstance().setCallRecordName(srcPath);
    }

    /**
     * Enable automatic login
     * @param autoLogin
     */
    public static void autoLoginEnable(boolean autoLogin){
        DMVPhoneManager.getInstance().setAutoLoginEnabled(autoLogin);
    }

    public static void autoStartFunctionEnable(boolean autoStart){
        // The manager takes an int flag, so true is sent as 1 and false as 0. isAutoStart reads
        // the flag back as a boolean.
        DMVPhoneManager.getInstance().setAutoStart(autoStart ? 1 : 0);
    }

    public static boolean getAutoStartFunctionEnable(){
        return DMVPhoneManager.getInstance().isAutoStart();
    }

    public static void sleepModeEnable(boolean sleepMode){
        DMVPhoneManager.getInstance().setSleepMode(sleepMode);
    }

    /**
     * Set the delay interval between logins
     * @param interval
     */
    public static void setReLoginInterval(int interval){
        // Takes an int and calls setReloginIv. setAutoReloginInterval below takes a long and
        // calls a different manager setter.
        DMVPhoneManager.getInstance().setReloginIv(interval);
    }
    /**
     * Get the display name
     *
     * @param getDisplayNameListener
     */
    public static void getDisplayName(Context context, DMGetDisplayNameListener getDisplayNameListener) {
        DMVPhoneManager.getInstance().requestDisplayName(context, getDisplayNameListener);
    }

    public static String getDisplayName(Context activityContext) {
        // Synchronous variant that returns the name directly. The overload above delivers it
        // through a listener instead.
        return DMVPhoneManager.getInstance().getDisplayNameFor(activityContext);
    }

    public static void setMeDisplayName(String displayName) {
        // setMeDisplayName forwards to the manager's setDisplayName.
        DMVPhoneManager.getInstance().setDisplayName(displayName);
    }

    /**
     * Get current streaming network
     */
    public static int getCurrentCallNetWork() {
        return DMVPhoneManager.getInstance().getNetworkMode();
    }

    /**
     * Zoom the video
     *
     * @param x
     * @param y
     * @param ratio
     */
    public static void zoomVideo(float x, float y, float ratio) {
        DMVPhoneManager.getInstance().zoomVideo(ratio, x, y);
    }

    public static boolean hasIncomingCall(){
        return DMVPhoneManager.getInstance().hasIncomingCall();
    }

    public static boolean hasOutgoingCall(){
        return DMVPhoneManager.getInstance().hasOutgoingCall();
    }

    public static void enterCallActivity(Context context, String devSrc, String devDst) {
        DMVPhoneManager.getInstance().enterCallActivity(context,devSrc,devDst);
    }

    public static void answerCall(){
        // Forwards to handleIncomingCall and returns nothing. refuseCall below returns an int
        // status.
        DMVPhoneManager.getInstance().handleIncomingCall();
    }

    /**
     * Refuse incoming call
     *
     * @return
     */
    public static int refuseCall(){
        return DMVPhoneManager.getInstance().refuseIncomingCall();
    }

    /**
     * Clear call log
     */
    public static void cleanCallLog(){
        DMVPhoneManager.getInstance().clearCallLogs();
    }

    /**
     * Set whether only SIP is used
     * @param isNeeded
     */
    public static void setOnlyUseSip(boolean isNeeded){
        DMVPhoneManager.getInstance().setForceRemoteOpen(isNeeded);
    }

    /**
     * Set the activity launched when an incoming call is received
     */
    @Deprecated
    public static void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activityToLaunchOnIncomingReceived){
        DMVPhoneManager.getInstance().setLaunchActivityClass(activityToLaunchOnIncomingReceived);
    }

    public static void setQuickReply(ArrayList<String> quickReplys){
    }

    /**
     * Set the auto-relogin interval
     * @param interval
     */
    public static void setAutoReloginInterval(long interval){
        DMVPhoneManager.getInstance().setLoginValidMs(interval);
    }

  	public static int enableVideo(Context context, boolean control) {
  		return DMVPhoneManager.getInstance().setVideoEnabled(context, control);
  	}
    /**
     * Route audio to Bluetooth
     */
    public static void routeAudioToBluetooth(){
        // Both Bluetooth methods forward to the manager's methods of the same name.
        DMVPhoneManager.getInstance().routeAudioToBluetooth();
    }

    public static int initBluetooth(){
       return DMVPhoneManager.getInstance().initBluetooth();
    }

    public static void sendTextMessage(Context context, String calledAccount, String msg, int accountType) {
        // The two sendTextMessage overloads reach different manager methods. This one needs a
        // Context, a target account and its int account type.
        DMVPhoneManager.getInstance().sendMessageTo(context, msg, calledAccount, accountType);
    }

    public  static void sendTextMessage(String msg, String voipAccount){
        // Goes to sendMessageToDevice with msg first and voipAccount second. Both are Strings, so
        // swapping them compiles.
        DMVPhoneManager.getInstance().sendMessageToDevice(msg, voipAccount);
    }

    public static String getPeerDevSn(){
        return DMVPhoneManager.getInstance().getCallDeviceSn();
    }

}

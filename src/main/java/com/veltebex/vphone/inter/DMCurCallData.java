/*
 * Keeps the data of one incoming call in static fields and reports the call's actions to the
 * server. The isConnected flag lets only one call in at a time: setCurCallData claims it, copies
 * the device fields and queues clear and call-ended messages on a main-looper Handler 15 s later.
 * refusecall, cancelCallEndMsg and clearData change or cancel those queued messages, and clearData
 * resets every field. uploadCallAction reads the stored device serial and room ID, and
 * getCurToSipAccount prefers the remote user of the live Linphone call over the stored VoIP
 * account.
 */
package com.veltebex.vphone.inter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.entity.network.SimpleResponse;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMHttpHelper;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;
import com.ixnotia.httplib.IHttpListener;

import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class DMCurCallData {
    private static String TAG = "DMCurCallData";



    private static String curCallDevSn;
    private static String curCallRoomID;
    private static String curCallVoipAccount;
    private static String curDevName;
    private static String curCaptureImage;
    /**
     * Returns false and changes nothing if a call is already held or Linphone has a current call.
     * Otherwise it stores the entity's fields and starts both 15 s timers. With short_msg it also
     * uploads the awakened action and, if the service exists, rings, shows the incoming screen
     * after 400 ms and runs receiveCall. The request to remove the recent-call notification is
     * always sent, and its result is only logged.
     */
    public static boolean setCurCallData(VideoDeviceEntity dev_entity, boolean short_msg) {
        //Make sure only one call at a time
        if (isConnected) {
            DMLogUtils.e(TAG, "Last call is keeping connected");
            return false;
        }

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            if (lc.getCurrentCall() != null) {
                DMLogUtils.e(TAG, "Current has call");
                return false;
            }

        }
        // Set before the fields are copied; only the MSG_CLEAR_DATA handler or clearData resets
        // it, so a second call before then is rejected at the check above.
        isConnected = true;

        curCallDevSn = dev_entity.dev_sn;
        curCallRoomID = dev_entity.room_id;
        curDevName = dev_entity.dev_name;
        curCallVoipAccount = dev_entity.voip_account;
        curCaptureImage = dev_entity.capture_image;
        //Call end after 15s  default
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_DATA, 15 * 1000);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_CALL_ENDED, 15 * 1000);

        if (short_msg) {
            // Runs after the fields above are set, so uploadCallAction reports this device's
            // serial and room.
            uploadAwakendAction();
            //Show incoming call when received
            if (LinphoneService.getInstance() != null) {
                LinphoneManager.getInstance().startRinging();
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_INCOMING, 400);
                receiveCall();
            }
        }

        DMHttpHelper.removeRecentCallNotification(DMVPhoneManager.getInstance().getLoginAccount(), new IHttpListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse response) {
                DMLogUtils.e(TAG,"removeRecentCallNotification success "+(response == null ? "null" : response.toString()));
            }

            @Override
            public void onFail(int type, String error) {
                DMLogUtils.e(TAG,"removeRecentCallNotification fail "+ type + "  "+ error);
            }
        });

        return true;
    }
    /**
     * Defaults short_msg to true, so the caller gets the ringing and incoming-call path.
     */
    public static boolean setCurCallData(VideoDeviceEntity dev_entity) {
        return setCurCallData(dev_entity,true);
    }
    public static boolean isConnected() {
        return  isConnected;
    }
    public static String getCurCallVoipAccount() {
        return curCallVoipAccount;
    }

    //Upload call action
    public static void uploadAwakendAction() {
        uploadCallAction(203);
    }

    public static void rejectCall() {
        uploadCallAction(207);
    }

    /**
     * With no stored token, action 204 is uploaded at once from the stored call data. With a
     * token, the device info for the remote SIP account is fetched and its dev_sn and dev_name are
     * cached under that account. Action 204 is then uploaded only when the reply has a non-empty
     * dev_sn. If no SIP account can be resolved, nothing is uploaded.
     */
    public static void receiveCall() {
        final String accessToken = DMSPUtils.getString("dm_access_token", AppUtils.getApplicationContext());
        if (accessToken == null || "".equals(accessToken)) {
            //Skip if no access_token
            uploadCallAction(204);
            return;
        }

        final String sipAccount = getCurToSipAccount();
        if (sipAccount == null || "".equals(sipAccount)) {
            return;
        }

        DMHttpHelper.getDeviceInfo(accessToken, sipAccount, new ApiCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String dev_sn = jsonObject.optString("dev_sn");
                    if (!(dev_sn == null || "".equals(dev_sn))) {
                        DMSPUtils.putDevSn(sipAccount,dev_sn,AppUtils.getApplicationContext());
                        uploadCallAction(204);
                    }

                    String dev_name = jsonObject.optString("dev_name");
                    if (!(dev_name == null || "".equals(dev_name))) {
                        DMSPUtils.putDisplayName(sipAccount,dev_name,AppUtils.getApplicationContext());
                    }
                }
            }
        });
    }


    public static void answerCall() {
        uploadCallAction(206);
    }

    /**
     * The serial comes from the stored call or else from the manager, and the action is dropped
     * silently if both are empty. The target is the room ID when set, else the SIP account. For
     * example, with an empty room ID and a live call from remote user 1001, toAccont is 1001. A
     * reply with no ret counts as -1, so it is logged as a failure.
     */
    private  static void uploadCallAction(final int callAction) {
        String devSn = curCallDevSn;
        String roomID =curCallRoomID;

        //Fall back to the manager's dev_sn
        if (devSn == null || devSn.length() == 0) {
            devSn = DMVPhoneManager.getInstance().getDevSn();
        }

        if (devSn == null || devSn.length() == 0)
            return;
        String toAccont;
        if (roomID == null || roomID.length() == 0) {
            toAccont = getCurToSipAccount();
        } else {
            toAccont = roomID;
        }

        String accessToken = DMSPUtils.getString("dm_access_token", AppUtils.getApplicationContext());
        DMHttpHelper.uploadCallAction(accessToken,DMVPhoneManager.getInstance().getLoginAccount(), devSn, toAccont, callAction, new ApiCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                int ret = jsonObject.optInt("ret", -1);
                if (ret == 0) {
                    DMLogUtils.e(TAG, "upload call action success");
                } else {
                    String msg = jsonObject.optString("msg");
                    DMLogUtils.e(TAG, "upload call action fail :" +msg);
                }
            }

        });
    }

    /**
     * Only reschedules messages still pending. Call-ended moves to 1 s from now, and the clear
     * moves to 5 s with isRefused set. Once the 15 s timers have fired, this does nothing.
     */
    public static void refusecall() {

        if (mHandler.hasMessages(MSG_SHOW_CALL_ENDED)) {
            mHandler.removeMessages(MSG_SHOW_CALL_ENDED);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_CALL_ENDED, 1000);
        }
        if (mHandler.hasMessages(MSG_CLEAR_DATA)) {
            mHandler.removeMessages(MSG_CLEAR_DATA);
            isRefused = true;
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_DATA, 5 * 1000);
        }

    }
    /**
     * Stays true from refusecall until clearData runs.
     */
    private  static boolean  isRefused;
    public static boolean  isRefused() {
        return isRefused;
    }

    /**
     * Returns the user name of the current call's remote address. It falls back to the stored VoIP
     * account when there is no core, no call or an empty name, so it can return null once the data
     * is cleared.
     */
    private static String getCurToSipAccount() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        String toSipAccount = "";
        if (lc != null) {
            if (lc.getCurrentCall() != null) {
                LinphoneAddress la = lc.getCurrentCall().getRemoteAddress();
                lc.getCurrentCall().getRemoteContact();

                toSipAccount = la.getUserName();

            }
        }
        if (toSipAccount == null || toSipAccount.length() == 0) {
            toSipAccount = curCallVoipAccount;
        }
        return toSipAccount;
    }

    /**
     * Bound to the main looper, so timer work and UI state changes run on the main thread whatever
     * thread queued them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_DATA:
                    isConnected = false;
                    clearData();
                    break;
                case MSG_SHOW_CALL_ENDED:
                    LinphoneManager.getInstance().stopRinging();
                    DMVPhoneHelper.change(LinphoneCall.State.CallEnd,"Call End!");
                    break;

                case MSG_SHOW_INCOMING:
                    LinphoneService service = LinphoneService.getInstance();
                    if(service != null) {
                        service.onIncomingReceived();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_SHOW_INCOMING = 3;
    private static final int MSG_SHOW_CALL_ENDED = 2;
    private static final int MSG_CLEAR_DATA = 1;
    private  static boolean isConnected;


    /**
     * The clear timer keeps running, so the call data is still wiped when it fires.
     */
    public static void cancelCallEndMsg() {
        if (mHandler.hasMessages(MSG_SHOW_CALL_ENDED)) {
            mHandler.removeMessages(MSG_SHOW_CALL_ENDED);

        }
    }
    //Clear data
    public static void clearData() {

        // Removing the pending clear stops an old timer from wiping a later call's data. A pending
        // MSG_SHOW_CALL_ENDED is left queued.
        if (mHandler.hasMessages(MSG_CLEAR_DATA)) {
            mHandler.removeMessages(MSG_CLEAR_DATA);
        }
        isConnected = false;
        curCallDevSn = null;
        curCallRoomID = null;
        curDevName = null;
        curCaptureImage = null;
        isRefused = false;
        curCallVoipAccount = null;
    }

    private static Long lastTime = Long.valueOf(0);


    private static String deviceStr = "";

}

/*
 * Turns a push or recent-call payload into an incoming call. getRecentCallNotification fetches the
 * latest payload when a token exists and auto start is on, then hands it to
 * processNotificationData. That method handles only "calling" payloads and drops blacklisted
 * callers. It stores the SIP credentials, re-initializes or logs in when they differ or no one is
 * logged in, and finally passes the device fields to DMCurCallData.setCurCallData.
 */
package com.veltebex.vphone.notification;

import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.inter.ConfigManager;
import com.veltebex.vphone.inter.DMCurCallData;
import com.veltebex.vphone.inter.DMVPhoneManager;
import com.veltebex.vphone.utils.DMHttpHelper;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;

import java.util.List;

import org.json.JSONObject;
import org.linphone.LinphoneService;

public class DMNotificationCenter {

    /**
     * Set only on the re-login path below; nothing in this class resets it.
     */
    public static boolean hasReceiveRecentMsg = false;
    /**
     * No request is made for an empty token or with auto start off; the reply goes straight to
     * processNotificationData, which ignores null.
     */
    public static void getRecentCallNotification(String accessToken) {
        if (accessToken == null || accessToken.length() == 0) {
            DMLogUtils.e("PushNotification","getRecentCallNotification accessToken is null");
            return;
        }
        if (!DMVPhoneManager.getInstance().isAutoStart()) {
            DMLogUtils.e("PushNotification","getRecentCallNotification auto start funtion is disable");
            return;
        }
        DMHttpHelper.getRecentCallNotification(accessToken, new ApiCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                processNotificationData(jsonObject);
            }
        });
    }

    public static void  processNotificationData(JSONObject data) {
        if (data == null)
            return;

        // Any other push type is ignored without a log.
        if (data.has("dmvphone_push_type") && "calling".equals(data.optString("dmvphone_push_type"))) {
            //Receive the call
            String user = data.optString("voip_account");
            // optString gives an empty string for a missing voip_account, so such payloads are
            // dropped here.
            if (user != null && user.length() > 0) {
                //No process if in blacklist for login account
                String loginAccount = DMSPUtils.getString("dm_loginaccount",DMVPhoneManager.getInstance().getContext());
                // With no stored login account, the blacklist check is skipped.
                if (loginAccount != null) {
                    List<String> blackVoipAccounts = DMSPUtils.getBlackVoipAccountList(DMVPhoneManager.getInstance().getContext(),loginAccount);
                    if (blackVoipAccounts.size() > 0 && blackVoipAccounts.contains(user)) {
                        DMLogUtils.e("PushNotification", "This sip account is in blackList");
                        return;
                    }
                }

                // The null fallback matters: a missing key gives null, which the comparison below
                // treats as matching the current value.
                String sipAccount = data.optString("sipAccount", null);
                String sipPwd = data.optString("sipPwd", null);
                String sipServer = data.optString("sipServer", null);


                //New sip account will be re-login
                boolean reInit = false;
                String curAccount = DMVPhoneManager.getInstance().getVoipAccount();
                String curPwd = DMVPhoneManager.getInstance().getVoipPassword();
                // Joined as ip:port and matched with contains. For example, a local host:5060
                // matches a payload server of host:5060;transport=tcp.
                String curSipServer = ConfigManager.getInstance().getVideoServerIp() +":" +ConfigManager.getInstance().getVideoServerPort();
                // When not logged in, reInit is set even if all three values match.
                if (DMVPhoneManager.getInstance().isLoggedIn()
                        && (sipAccount == null || sipAccount.equals(curAccount))
                        && (sipPwd == null || sipPwd.equals(curPwd))
                        && (sipServer == null || sipServer.contains(curSipServer))) {
                    DMLogUtils.e("sipAccount:"+sipAccount+" localAccount:"+curAccount + "  sipServer:"+sipServer+"  localServer:" +curSipServer);
                } else {
                    reInit = true;
                    hasReceiveRecentMsg = true;
                }

                // Written whether or not they changed, and before the re-init or login below
                // starts.
                DMSPUtils.put("voip_account",sipAccount,DMVPhoneManager.getInstance().getContext());
                DMSPUtils.put("voip_pwd",sipPwd,DMVPhoneManager.getInstance().getContext());

                if (sipServer != null) {
                    DMVPhoneManager.getInstance().saveSipServer(sipServer);
                }
                //Whether to turn on automatic login
                if (data.has("autoLogin")) {
                    DMVPhoneManager.getInstance().setAutoLogin(data.optInt("autoLogin"));
                }
                //Re-login if needed
                if (reInit) {
                    DMVPhoneManager.getInstance().setAutoLoginEnabled(true);
                    // If the service is not ready, the core is initialized in full; otherwise only
                    // a login is started.
                    if (!LinphoneService.isReady()) {
                        DMLogUtils.e("PushNotification", "Notification to Re-init DMVPhoneSDK "+ DMVPhoneManager.getInstance().getContext());
                        DMVPhoneManager.getInstance().initSdkCore(DMVPhoneManager.getInstance().getContext());
                    } else {
                        DMLogUtils.e("PushNotification", "Notification to login DMVPhoneSDK");
                        DMVPhoneManager.getInstance().startLogin();
                    }

                }

                //Store the incoming call data
                VideoDeviceEntity dev_entity = new VideoDeviceEntity();
                dev_entity.voip_account = user;
                dev_entity.dev_sn = data.optString("dev_sn");
                dev_entity.room_id = data.optString("room_id");
                dev_entity.dev_name = data.optString("dev_name");
                dev_entity.capture_image = data.optString("capture_image");
                DMCurCallData.setCurCallData(dev_entity);
            }

        }

    }
}

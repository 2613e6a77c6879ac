/*
 * Stand-in for the heytap (OPPO) push SDK's ICallBackResultService, which can't be had here: the
 * answers to the push manager's calls.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID, String packageName, String miniPackageName);

    void onUnRegister(int responseCode, String packageName, String miniPackageName);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int errorCode, String message, String packageName, String miniPackageName);

    void onSetPushTime(int responseCode, String pushTime);
}

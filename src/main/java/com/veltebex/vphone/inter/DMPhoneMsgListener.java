package com.veltebex.vphone.inter;

import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.inter.DMModelCallBack.DMMsgListener;

/**
 * No-op implementation of DMMsgListener, so a listener passed to addMsgListener can override only
 * the callbacks it needs. The int codes below are not consecutive: 2, 6, 8 and 10 have no constant
 * here.
 */
public class DMPhoneMsgListener implements DMMsgListener {
    /**
     * Open door action
     */
    public static final int OpenDoor = 1;
    /**
     * Cancel alarm
     */
    public static final int CancelAlarm = 3;
    /**
     * Display name
     */
    public static final int DisplayName = 4;
    /**
     * Refuse call
     */
    public static final int RefuseCall = 5;
    /**
     * CallBack after open door
     */
    public static final int OpenDoorCallback = 7;
    /**
     * CallForward
     */
    public static final int CallForward = 9;
    /**
     * AnswerCall
     */
    public static final int AnswerCall = 11;
    /**
     * PreAnswerCall
     */
    public static final int PreAnswerCall = 12;
    /**
     * Send device information
     */
    public static final int SendDevInfo = 13;
    /**
     * Request device information
     */
    public static final int RequestDevInfo = 14;
    /**
     * Send IP value
     */
    public static final int SendIPInfo=15;
    /**
     * Reply ip value
     */
    public static final int replyIPInfo=16;

    /**
     * Every callback body is empty, so overriding any of them is optional.
     */
    @Override
    public void onCallPreviewMsgReceived(VideoDeviceEntity deviceEntity) {

    }

    @Override
    public void messageReceived(String msg) {

    }

    @Override
    public void controlMsgReceived(int code, String sip) {

    }

    @Override
    public void dtmfMsgReceived(int dtmf) {

    }
}

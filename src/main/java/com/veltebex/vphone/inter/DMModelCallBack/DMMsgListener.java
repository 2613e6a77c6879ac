/*
 * Listener interface for messages from the devices: plain texts, parsed control messages and DTMF
 * digits. DMPhoneMsgListener is its no-op implementation.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

import com.veltebex.vphone.entity.VideoDeviceEntity;

public interface DMMsgListener {

    void onCallPreviewMsgReceived(VideoDeviceEntity deviceEntity);

    void messageReceived(String msg);

    void controlMsgReceived(int code, String sip);

    void dtmfMsgReceived(int dtmf);
}

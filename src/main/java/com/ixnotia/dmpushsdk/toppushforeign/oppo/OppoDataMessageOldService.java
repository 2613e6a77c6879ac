package com.ixnotia.dmpushsdk.toppushforeign.oppo;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

/**
 * 透传消息事件的类（兼容版）
 */
public class OppoDataMessageOldService extends CompatibleDataMessageCallbackService {

}

package com.ixnotia.dmpushsdk.toppushforeign.oppo;

import com.heytap.msp.push.service.DataMessageCallbackService;

/**
 * 使用service的方式实现，透传消息事件的类
 */
public class OppoDataMessageService extends DataMessageCallbackService {
}

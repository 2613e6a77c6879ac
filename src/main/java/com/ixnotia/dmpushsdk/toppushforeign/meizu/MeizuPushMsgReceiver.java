/*
 * Handles Meizu push callbacks and turns two of them into TopPushMessage deliveries to the
 * provider kept statically in MeizuPushManager. When a notification arrives, its body becomes the
 * content and it is delivered through onReceivePassThroughMessage, the same path the other
 * platforms use for data messages. When a notification is clicked, it goes to
 * onNotificationMessageClicked with the fields shifted. Status callbacks only log, except the
 * alias-subscription result, which also reports a CID under "meizu". Unlike the Honor and Huawei
 * receivers, these methods neither log a missing provider nor catch exceptions.
 */
package com.ixnotia.dmpushsdk.toppushforeign.meizu;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;

public class MeizuPushMsgReceiver extends MzPushMessageReceiver {
  private static final String TAG = "MeizuPushMsgReceiver";
  private int mipush_notification;
  private int mipush_small_notification;

  @Override
  public void onNotificationArrived(Context context, MzPushMessage message) {
    String content = message.getContent();
    DMLogUtils.e(TAG, "onMessage message: " + content);
    // If no provider has been set, the arrived notification is dropped without a log entry.
    if (MeizuPushManager.sTopPushMessageProvider != null) {
      TopPushMessage topPushMessage = new TopPushMessage();
      topPushMessage.setContent(content);
      topPushMessage.setTitle(message.getTitle());
      topPushMessage.setPlatform("meizu");
      MeizuPushManager.sTopPushMessageProvider.onReceivePassThroughMessage(context, topPushMessage);
    }
  }

  @Override
  public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    // The registration result is only logged; no CID is reported here.
    DMLogUtils.e(TAG, "onRegisterStatus " + registerStatus);
  }

  @Override
  public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    DMLogUtils.e(TAG, "onUnRegisterStatus " + unRegisterStatus);
  }

  /**
   * Push switch status changes are ignored, not even logged.
   */
  @Override
  public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
  }

  @Override
  public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    DMLogUtils.e(TAG, "onSubTagsStatus " + subTagsStatus);
  }

  @Override
  public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    DMLogUtils.e(TAG, "onSubAliasStatus " + subAliasStatus);
    // Runs on every alias-subscription result, whatever its status, and is the only callback here
    // that reports to TopPushClient.
    TopPushClient.onReceiveCID("meizu", "");
  }

  @Override
  public void onNotificationClicked(Context context, MzPushMessage message) {
    DMLogUtils.e(TAG, "onNotificationClicked title " + message.getTitle() + "content " + message.getContent()
        + " selfDefineContentString " + message.getSelfDefineContentString());
    // If the provider is null, the click is dropped without a log entry; an exception from the
    // provider is not caught here.
    if (MeizuPushManager.sTopPushMessageProvider != null) {
      TopPushMessage topPushMessage = new TopPushMessage();
      topPushMessage.setPlatform("meizu");
      topPushMessage.setTitle(message.getTitle());
      // Here the notification body goes into the description and the self-defined string into the
      // content, while onNotificationArrived puts the body into the content, so the provider has
      // to read different fields for each case.
      topPushMessage.setDescription(message.getContent());
      topPushMessage.setContent(message.getSelfDefineContentString());
      MeizuPushManager.sTopPushMessageProvider.onNotificationMessageClicked(context, topPushMessage);
    }

  }
}

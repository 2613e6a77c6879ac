/*
 * Stand-in for the vivo push SDK's PushClient, which can't be had here: once initialised (privacy
 * statement agreed) and turned on, it gives this app a regId and keeps its alias and topics.
 * State codes: 0 done; 1 not initialised; 20001/30001 push off, 20002/30002 empty, 20003/30003
 * longer than 70 characters (topic/alias).
 */
package com.vivo.push;

import android.content.Context;
import android.text.TextUtils;

import com.veltebex.stubs.VendorPush;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushClient {

    private static boolean sInitialized;
    private static boolean sTurnedOn;
    private static String sRegId;
    private static String sAlias;
    private static final Set<String> sTopics = new LinkedHashSet<>();

    private PushClient() {
    }

    /**
     * A new object comes back on each call, where the vivo SDK hands out one shared instance; all
     * state here is static, so every object still shares it.
     */
    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.agreePrivacyStatement) {
            throw new VivoPushException("privacy statement not agreed");
        }
        sInitialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!sInitialized) {
            listener.onStateChanged(1);
            return;
        }
        sTurnedOn = true;
        if (sRegId == null) {
            sRegId = VendorPush.token("vivo");
        }
        listener.onStateChanged(0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (sTurnedOn) {
            listener.onSuccess(sRegId);
        } else {
            listener.onFail(1);
        }
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        int state = check(alias, 30000);
        if (state == 0) {
            sAlias = alias;
        }
        listener.onStateChanged(state);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        int state = check(alias, 30000);
        if (state == 0 && alias.equals(sAlias)) {
            sAlias = null;
        }
        listener.onStateChanged(state);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        int state = check(topic, 20000);
        if (state == 0) {
            sTopics.add(topic);
        }
        listener.onStateChanged(state);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        int state = check(topic, 20000);
        if (state == 0) {
            sTopics.remove(topic);
        }
        listener.onStateChanged(state);
    }

    public String getAlias() {
        return sAlias;
    }

    private static int check(String value, int base) {
        if (!sTurnedOn) {
            return base + 1;
        }
        if (TextUtils.isEmpty(value)) {
            return base + 2;
        }
        return value.length() > 70 ? base + 3 : 0;
    }
}

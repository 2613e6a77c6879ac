package com.veltebex.vphone.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltebex.vphone.inter.ConfigManager;
import com.veltebex.vphone.inter.DMCurCallData;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.inter.DMVPhoneModel;
import com.veltebex.vphone.inter.VPhoneTestBase;
import com.veltebex.vphone.utils.DMSPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DMNotificationCenterTest extends VPhoneTestBase {

    @Test
    public void aRecentCallOnAMovedSipServerIsStoredAndLogsInThere() throws Exception {
        loggedIn();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DMCallback registration = (ret, e) -> codes.add(ret);
        DMVPhoneModel.addLoginCallBack(registration);
        // Moves the SIP server to port 5070 before the gate rings, so picking up the call needs
        // the new address.
        vphone.setSipServer("127.0.0.1:5070");
        vphone.ring(GATE_SN, ACCOUNT);

        DMVPhoneModel.receivePushNotification("{\"dmvphone_push_type\":\"calling\"}");

        waitUntil(DMCurCallData::isConnected);
        assertEquals(GATE_SIP, DMCurCallData.getCurCallVoipAccount());
        // The stored SIP account stays SIP_USER, while the moved server's port, "5070", is what
        // the config now holds.
        assertEquals(SIP_USER, DMSPUtils.getString("voip_account", app));
        assertEquals("5070", ConfigManager.getInstance().getVideoServerPort());
        waitUntil(() -> codes.contains(0));
        // The server logs call events as serial:sip:code, here SN-GATE:gate_sip:203.
        waitUntil(() -> vphone.callEvents.contains(GATE_SN + ":" + GATE_SIP + ":203"));
        DMVPhoneModel.removeLoginCallBack(registration);
    }

    @Test
    public void aPushKeepsTheSipFieldsItLacksAndLogsInWithANewAccount() throws Exception {
        loggedIn();

        // This push has neither sipAccount nor sipPwd, so the stored credentials are kept and
        // hasReceiveRecentMsg stays false.
        DMNotificationCenter.processNotificationData(new JSONObject().put("dmvphone_push_type", "calling")
                .put("voip_account", GATE_SIP).put("dev_sn", GATE_SN));

        assertFalse(DMNotificationCenter.hasReceiveRecentMsg);
        assertEquals(SIP_USER, DMSPUtils.getString("voip_account", app));
        assertEquals(SIP_PWD, DMSPUtils.getString("voip_pwd", app));

        LinphoneStandIn.addAccount("bob_sip", "bob-pw");
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DMCallback registration = (ret, e) -> codes.add(ret);
        DMVPhoneModel.addLoginCallBack(registration);
        DMNotificationCenter.processNotificationData(new JSONObject().put("dmvphone_push_type", "calling")
                .put("voip_account", GATE_SIP).put("sipAccount", "bob_sip").put("sipPwd", "bob-pw")
                .put("sipServer", "127.0.0.1:5060"));
        waitUntil(() -> codes.contains(0));
        LinphoneProxyConfig[] registered = LinphoneManager.getLc().getProxyConfigList();
        // The first proxy config's private identity field is read by reflection to show the new
        // login used bob_sip.
        assertEquals("bob_sip", ((LinphoneAddress) ReflectionHelpers.getField(registered[0], "identity")).getUserName());
        DMVPhoneModel.removeLoginCallBack(registration);
    }
}

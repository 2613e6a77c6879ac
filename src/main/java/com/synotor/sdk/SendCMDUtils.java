/*
 * Builds the encrypted command frame for a lock or reader device from a numeric command id, then
 * hands it to ResolveUtils for transmission and routes the device's replies back into
 * ResolveUtils. getSendCMD reads the current device and a parameter Bundle from the ModelManager
 * singleton. For every command except device registration, it first derives a session key, a role
 * byte and an identity from the device's eKey. It then picks the matching ResolveUtils builder.
 * The caller must place the device, and any parameters the chosen command reads, into ModelManager
 * before calling. Frames that come back are passed to handlecCallbackData, and checkBleAsyncData
 * polls ResolveUtils for asynchronous output.
 */
package com.synotor.sdk;

import android.os.Bundle;

import com.ixnotia.dmencryptionlibrary.DMEncryptionModel;

/**
 * Has no instance state: every member is static and reads shared state from ModelManager, so
 * concurrent callers see the same device and bundle.
 */
class SendCMDUtils {
    /**
     * Command ids that callers pass to getSendCMD. They are not sorted by value, so check the
     * whole list for collisions before adding one.
     */
    final static int MANAGER_OPEN = 0x00;
    final static int MANAGER_EXIT_REGION_MODEL = 0x02;
    final static int MANAGER_TIME_SET = 0x04;
    final static int MANAGER_MODIFY_PWD = 0x05;
    final static int MANAGER_ENTER_ADD_CARD_MODEL = 0x06;
    final static int MANAGER_ENTER_DELETE_CARD_MODEL = 0x07;
    final static int MANAGER_EXIT_ADD_CARD_MODEL = 0x08;
    final static int MANAGER_EXIT_DELETE_CARD_MODEL = 0x09;
    final static int MANAGER_UPDATE_CONFIG = 0x0a;
    final static int MANAGER_GET_CONFIG = 0x0b;
    final static int MANAGER_DELETE_ALL_INFO = 0x0c;
    final static int MANAGER_RESET = 0x0d;
    final static int MANAGER_GET_CARD_DATA = 0x0e;
    final static int MANAGER_UPDATE_CARD_DATA = 0x0f;
    final static int MANAGER_DELETE_CARD_DATA = 0x10;
    final static int MANAGER_SET_RSSI = 0x11;
    final static int MANAGER_WIFI_CONFIG = 0x12;
    final static int MANAGER_CLEAN_CARD = 0x13;
    final static int MANAGER_SET_TMP_DEV_KEY = 0x14;
    final static int MANAGER_REBOOT_DEVICE = 0x15;
    final static int MANAGER_SET_STATIC_IP = 0x16;
    final static int MANAGER_SET_SERVER_IP = 0x17;
    final static int MANAGER_GET_CARDNUMBERS = 0x18;
    final static int MANAGER_GET_RECORDS = 0x19;
    final static int MANAGER_SYNCFINGERPRINT = 0x1a;
    final static int MANAGER_GET_FINGERPRINT = 0x1b;
    final static int MANAGER_CLEAR_FINGERPRINT = 0x1d;
    final static int MANAGER_DELETE_FINGERPRINT = 0x1e;
    final static int MANAGER_GET_ELECTRICITY = 0x1f;
    final static int MANAGER_GET_RECENT_RECORDS = 0x20;
    final static int MANAGER_DEL_RECOREDS = 0x21;
    final static int MANAGER_GET_NB_DEVICE_INFO = 0x22;
    final static int MANAGER_GET_SIGNAL = 0x23;
    final static int MANAGER_GET_SWIPE_ADD_CARD = 0x24;
    final static int MANAGER_CONNECT_EID_DEVICE = 0x25;
    final static int MANAGER_SET_NB_NETWORK = 0x26;
    final static int MANAGER_SET_NB_CONNECTION_PWD = 0x27;
    final static int MANAGER_GET_NBNERWORK_SETTING = 0x28;
    final static int MANAGER_DELAY_DISCONNECT = 0x2a;
    final static int MANAGER_SYNCFINGERPRINT_FULLAMOUNT = 0x2b;
    final static int MANAGER_GET_DEVICE_DOOR_STATUS = 0x2d;
    final static int MANAGER_SET_APN = 0x2e;
    final static int MANAGER_GET_SIM_STATUS = 0x2f;
    final static int MANAGER_ENABLE_PUSH_CARD = 0x30;
    final static int MANAGER_UPDATE_CARD_DATA_FULLAMOUNT = 0x29;
    final static int MANAGER_REGIST_FINGERPRINT_MODE = 0x31;
    final static int MANAGER_GET_ALL_FINGERPRINTIDS = 0x32;
    final static int MANAGER_GET_APN = 0x34;
    final static int MANAGER_OPENDOOR_GET_RECENT_RECORD = 0x2c;
    final static int MANAGER_SCAN_AND_OPENDOOR = 0x33;
    final static int MANAGER_GER_FINGERPRINT_RESULT = 0x35;
    final static int MANAGER_CLEAR_NB_FREQUENCY_BAND = 0x36;
    final static int MANAGER_GET_NB_BASE_STATION_INFORMATION = 0x37;
    final static int MANAGER_CONFIGURE_CPUCARD_SECTETKEY = 0x38;
    final static int MANAGER_SET_NB_PLATFORM_PARAMETERS = 0x39;
    final static int MANAGER_GET_NB_PLATFORM_PARAMETERS = 0x3a;
    final static int MANAGER_SET_CARD_TYPE_VERIFITION_METHOD = 0x3b;
    final static int MANAGER_SWTICH_PRVERNT_COPY = 0x3c;
    final static int MANAGER_GET_CARD_TYPE_VERIFITION_METHOD = 0x3d;
    final static int MANAGER_SET_WIGAN_OUTPUT_PARAMETERS = 0x3e;
    final static int MANAGER_GET_WIGAN_PARAMETERS = 0x3f;
    final static int MANAGER_SET_NORMALLY_OPEN_CLOSED_MODE = 0x40;
    final static int MANAGER_GET_NORMALLY_OPEN_CLOSED_MODE = 0x41;
    final static int MANAGER_GET_CPUCARD = 0x42;
    final static int MANAGER_SET_IBEACON_MODE = 0x43;
    final static int MANAGER_HTTP_UPGRADE = 0x44;
    final static int MANAGER_SER_DEV_READER_MODE = 0x45;
    final static int MANAGER_GET_DEV_READER_MODE = 0x46;
    final static int MANAGER_HOST_WIFI_CONFIG = 0x47;
    final static int MANAGER_UPGRADE_ENABLE = 0x48;
    final static int MANAGER_GET_HOST_NETWORK_INFO = 0x49;
    final static int MANAGER_GET_HOST_DEVICE_INFO = 0x4a;
    final static int MANAGER_SET_HOST_APN = 0x4b;
    final static int MANAGER_GET_HOST_APN = 0x4c;
    final static int MANAGER_SET_COMM_TYPE = 0x4d;
    final static int MANAGER_SET_NORMAL_OPEN_ENABLE = 0x4e;
    final static int MANAGER_GET_NORMAL_OPEN_ENABLE = 0x4f;
    final static int MANAGER_SET_BEACON_KEEPTIME_POWER = 0x50;
    final static int MANAGER_GET_BEACON_KEEPTIME_POWER = 0x51;
    final static int MANAGER_SET_NONBEACON_KEEPTIME_POWER = 0x52;
    final static int MANAGER_GET_NONBEACON_KEEPTIME_POWER = 0x53;


    /**
     * The only id that skips eKey decoding. Its frame is built from a phone string in the bundle
     * instead of from device credentials.
     */
    final static int MANAGER_ADD_DEV = 0x03;

    /**
     * Returns the result of ResolveUtils.send_ble_data for the built frame, or null when there is
     * no current device, when a command builds nothing, or when the add-device phone cannot be
     * converted. The chosen builder decides the frame layout. This method only collects its
     * inputs.
     */
    static byte[] getSendCMD(int command_id) {

        // Both values are read once at entry. A caller changing ModelManager while this runs does
        // not affect the frame being built.
        LibDevModel mLibDevModel = ModelManager.getInstance().mDevice;
        Bundle mBundle = ModelManager.getInstance().mBundle;
        // This null check only guards the log line. Any command that reads parameters dereferences
        // mBundle directly, so the bundle must be set for those commands.
        if (mBundle != null) {
            SDKLog.debug("bundle" + mBundle.toString());
        }
        // Return before any key work, because every later step reads mLibDevModel.eKey or devType.
        if (mLibDevModel == null) {
            return null;
        }

        // Stays 1 only for MANAGER_ADD_DEV, whose builder never receives it. Every other command
        // overwrites it from the eKey.
        byte res = 1;//1
        String resIdentity = null;
        byte[] personal_phone = null;
        byte[] temp_key = null;

        // The session key, role byte and identity all come from the same eKey. They are decoded
        // once here and shared by every case below.
        if (command_id != MANAGER_ADD_DEV) {
            String temp_eKey = DMEncryptionModel.getDevKey(mLibDevModel.eKey, false);
            temp_key = DMEncryptionModel.getKey(temp_eKey);
            // The role string is parsed as a decimal int and narrowed to a byte, so only the low 8
            // bits survive (for example "2" gives 2, "258" gives 2). A non-numeric string throws
            // NumberFormatException out of this method.
            res = (byte) Integer.parseInt(DMEncryptionModel.getRes(mLibDevModel.eKey, false));
            resIdentity = DMEncryptionModel.getResIdentity(mLibDevModel.eKey, false);
            // Combines the identity with the role byte. This combined form is the phone argument
            // most builders below receive.
            personal_phone = Communication.phoneTobyteArray(resIdentity, res);
        }

        byte[] send_data = null;

        switch (command_id) {
            case MANAGER_OPEN:
            case MANAGER_OPENDOOR_GET_RECENT_RECORD:
                // Protocol 0 asks for a random challenge, using the role byte and the identity
                // converted without the role. Protocol 1 builds a direct open frame locally. Any
                // other protocolType leaves send_data null, so the method logs an error and
                // returns null.
                if (ControlDevice.protocolType == 0) {
                    byte[] phone = Communication
                            .phoneTobyteArray(resIdentity);
                    send_data = ResolveUtils.make_get_rand_cmd(res, phone);
                } else if (ControlDevice.protocolType == 1) {
                    // Recomputed here without the role byte. No builder in this branch takes
                    // personal_phone.
                    personal_phone = Communication
                            .phoneTobyteArray(resIdentity);
                    // The user identity from the eKey, which differs from resIdentity used for the
                    // role phone above.
                    String userIdentity = DMEncryptionModel.getUserIdentity(mLibDevModel.eKey,
                            false);
                    byte[] auth_phone = Communication
                            .phoneTobyteArray(userIdentity);
                    String dev_personalPwd = mLibDevModel.personalPwd;
                    byte[] personal_pwd_bytes = Communication
                            .readCardnoTobyteArray(dev_personalPwd == null ? "0000000000"
                                    : dev_personalPwd);
                    // If the conversion yields null, four zero bytes are sent in the password
                    // field so the builder always gets an array.
                    send_data = ResolveUtils.make_direct_opendoor_cmd(personal_pwd_bytes == null ? new byte[4]
                            : personal_pwd_bytes, auth_phone, temp_key);
                }
                break;
            case MANAGER_EXIT_REGION_MODEL:
                break;
            case MANAGER_TIME_SET:
                // The time string is parsed by Communication.handleStringTime. The resulting bytes
                // are encrypted with the session key.
                String time = mBundle.getString("com.synotor.sdk.ConstantsUtils.SYC_SET_TIME");
                byte[] t = Communication.handleStringTime(time);
                send_data = ResolveUtils.make_sync_time_cmd(t, temp_key);
                SDKLog.debug("str=" + byte2HexString(send_data));
                break;
            case MANAGER_MODIFY_PWD:
                String oldPwd = mBundle
                        .getString("com.synotor.sdk.ConstantsUtils.MODIFY_OLD_PWD");
                String newPwd = mBundle
                        .getString("com.synotor.sdk.ConstantsUtils.MODIFY_NEW_PWD");
                // Passwords are converted with a length argument of 3 here, but 4 for the NB
                // connection password below. The two commands share bundle keys but not this
                // length.
                byte[] old_pwd_bytes = Communication.handleStringPwd(oldPwd, 3);
                byte[] newPwd_bytes = Communication.handleStringPwd(newPwd, 3);
                send_data = ResolveUtils.make_modify_password_cmd(old_pwd_bytes,
                        newPwd_bytes, temp_key, personal_phone);
                break;
            case MANAGER_ADD_DEV:// 0x03
                // Uses only the bundle phone string, since no eKey was decoded for this id.
                byte[] phone = Communication.phoneTobyteArray(mBundle.getString("com.synotor.sdk.ConstantsUtils.MANAGER_ADD_DEV"));
                // Returns at once without the "send_data null" log that other failures produce.
                if (phone == null) {
                    return null;
                }
                send_data = ResolveUtils.make_add_dev_cmd(phone);

                break;
            case MANAGER_ENTER_ADD_CARD_MODEL:
                send_data = ResolveUtils.make_enter_add_card_reg_cmd(temp_key,
                        personal_phone);

                break;
            case MANAGER_ENTER_DELETE_CARD_MODEL:
                send_data = ResolveUtils.make_enter_delete_card_reg_cmd(
                        temp_key, personal_phone);

                break;
            case MANAGER_EXIT_ADD_CARD_MODEL:

                send_data = ResolveUtils.make_exit_add_card_reg_cmd(temp_key,
                        personal_phone);
                break;
            case MANAGER_EXIT_DELETE_CARD_MODEL:
                send_data = ResolveUtils.make_exit_delete_card_reg_cmd(
                        temp_key, personal_phone);
                break;
            case MANAGER_UPDATE_CONFIG:
                // Bundle ints are narrowed to bytes, keeping only the low 8 bits: 260 becomes 4. A
                // missing key reads as 0.
                byte wiegand = (byte) mBundle.getInt("com.synotor.sdk.ConstantsUtils.WIEGAND");
                byte open_delay = (byte) mBundle
                        .getInt("com.synotor.sdk.ConstantsUtils.OPEN_DELAY");
                byte dev_switch = (byte) mBundle
                        .getInt("com.synotor.sdk.ConstantsUtils.CONTROL");
                byte dev_type = (byte) mLibDevModel.devType;
                SDKLog.debug("wg_format: " + wiegand + " open_delay: " + open_delay
                        + " dev_switch:" + dev_switch);
                // devType 2 uses the builder that also carries personal_phone. Every other device
                // type uses the reader variant, which takes no phone.
                if (dev_type == 2) {
                    send_data = ResolveUtils.make_update_config_cmd(wiegand,
                            open_delay, dev_switch, temp_key, personal_phone);
                } else {
                    send_data = ResolveUtils.make_update_config_cmd_reader(wiegand, open_delay, dev_switch, temp_key);
                }

                break;
            case MANAGER_GET_CONFIG:
                SDKLog.debug("send_phone:" + Communication.byteToHex(personal_phone));
                send_data = ResolveUtils.make_get_config_cmd(temp_key,
                        personal_phone);

                break;
            case MANAGER_DELETE_ALL_INFO:
                send_data = ResolveUtils.make_data_init_cmd(temp_key,
                        personal_phone);
                break;
            case MANAGER_RESET:
                send_data = ResolveUtils.make_config_init_cmd(temp_key,
                        personal_phone);
                break;
            case MANAGER_GET_CARD_DATA:
                // Both count bytes are fixed at zero. Callers cannot pass counts through the
                // bundle for this command.
                byte cardNumbers_flash = 0x00;
                byte cardNumbers_sim = 0x00;
                send_data = ResolveUtils.make_get_card_data_cmd(cardNumbers_flash, cardNumbers_sim, temp_key);
                break;
            case MANAGER_DELETE_CARD_DATA:
                // Delete and update card both send a fixed count of 1, and neither builder takes
                // the phone argument.
                byte cardNumbers = 1;
                send_data = ResolveUtils.make_delete_card_data_cmd(cardNumbers,
                        temp_key);
                break;
            case MANAGER_UPDATE_CARD_DATA:
                byte card_temp = 1;
                send_data = ResolveUtils.make_set_card_data_cmd(card_temp,
                        temp_key);

                break;
            case MANAGER_CLEAN_CARD:
                send_data = ResolveUtils.make_clean_card_data_cmd(temp_key,
                        personal_phone);
                break;
            case MANAGER_WIFI_CONFIG:
                // All four values are passed as raw byte arrays. The caller must have encoded them
                // in the form the builder expects.
                byte[] ip_address = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.IP_ADDRESS");
                byte[] port = mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.PORT");
                byte[] ap_name = mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.AP_NAME");
                byte[] ap_password = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.AP_PASSWORD");
                send_data = ResolveUtils.make_wifi_config_cmd(ip_address, port,
                        ap_name, ap_password, temp_key, personal_phone);

                break;
            case MANAGER_SET_RSSI:// 0x11
                break;
            case MANAGER_SET_TMP_DEV_KEY:// 0x14
                byte[] dev_id = mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.DEVICE_ID");
                byte[] mi_flash = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.MIFARE_SECTION");
                byte[] dev_key = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.TMP_DEV_KEY");

                send_data = ResolveUtils.make_set_config_tmp_pwd_key(dev_id,
                        mi_flash, dev_key, temp_key, personal_phone);
                break;
            case MANAGER_REBOOT_DEVICE:
                send_data = ResolveUtils.make_reboot_device_cmd(temp_key,
                        personal_phone);
                break;

            case MANAGER_SET_STATIC_IP:// 0x16

                // Bundle.getByte returns 0 when the key is absent. A missing flag therefore takes
                // the else branch, which sends null addresses.
                byte dhcp_enable = mBundle
                        .getByte("com.synotor.sdk.ConstantsUtils.DHCP_ENABLE");
                // Only the value 1 reads the four address arrays. Any other value builds the frame
                // without them.
                if (dhcp_enable == 1) {

                    byte[] static_ip = mBundle
                            .getByteArray("com.synotor.sdk.ConstantsUtils.STATIC_IP");
                    byte[] subnet_mask = mBundle
                            .getByteArray("com.synotor.sdk.ConstantsUtils.SUBNET_MASK");
                    byte[] gateway = mBundle
                            .getByteArray("com.synotor.sdk.ConstantsUtils.GATEWAY");
                    byte[] dns_server = mBundle
                            .getByteArray("com.synotor.sdk.ConstantsUtils.DNS_SERVER");

                    send_data = ResolveUtils.make_static_ip_config_cmd(
                            dhcp_enable, static_ip, subnet_mask, gateway,
                            dns_server, temp_key, personal_phone);
                } else {
                    send_data = ResolveUtils.make_static_ip_config_cmd(
                            dhcp_enable, null, null, null, null, temp_key,
                            personal_phone);
                }
                break;
            case MANAGER_SET_SERVER_IP:// 0x17
                byte[] server_ip = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.SERVER_IP");
                byte[] server_port = mBundle
                        .getByteArray("com.synotor.sdk.ConstantsUtils.SERVER_PORT");
                send_data = ResolveUtils.make_server_ip_config_cmd(server_ip,
                        server_port, temp_key, personal_phone);
                break;

            case MANAGER_GET_CARDNUMBERS:
                send_data = ResolveUtils.make_get_cardnumbers_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_RECORDS:
                // Both record commands share one builder and differ only in the trailing byte:
                // 0x13 here, 0x1b for MANAGER_GET_RECENT_RECORDS.
                send_data = ResolveUtils.make_get_record_cmd(temp_key, personal_phone, (byte) 0x13);
                break;
            case MANAGER_SYNCFINGERPRINT:
                send_data = ResolveUtils.make_get_sync_fingerprint_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_FINGERPRINT:
                break;
            case MANAGER_CLEAR_FINGERPRINT:
            // The full-amount fingerprint sync is sent as the same frame as clearing fingerprints.
            case MANAGER_SYNCFINGERPRINT_FULLAMOUNT:
                send_data = ResolveUtils.make_clear_fingerprint_cmd(temp_key, personal_phone);
                break;
            case MANAGER_DELETE_FINGERPRINT:
                send_data = ResolveUtils.make_delete_fingerprints_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_ELECTRICITY:
                send_data = ResolveUtils.make_get_electricity_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_RECENT_RECORDS:
                send_data = ResolveUtils.make_get_record_cmd(temp_key, personal_phone, (byte) 0x1b);
                break;
            case MANAGER_DEL_RECOREDS:
                send_data = ResolveUtils.make_del_record_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_NB_DEVICE_INFO:
                break;
            case MANAGER_GET_SIGNAL:
                send_data = ResolveUtils.make_get_signal_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_SWIPE_ADD_CARD:
                send_data = ResolveUtils.make_get_swipe_add_cardno_cmd(temp_key, personal_phone);
                break;
            case MANAGER_CONNECT_EID_DEVICE:
                send_data = ResolveUtils.make_connect_eid_device_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_NB_NETWORK:
                send_data = ResolveUtils.make_nbnetwork_setting_config_cmd(mBundle.getByteArray("com.synotor.sdk.NBNETWORK_SETTING"), temp_key, personal_phone);
                break;
            case MANAGER_SET_NB_CONNECTION_PWD:
                // Reuses the locals declared in the MODIFY_PWD case, which are in scope across the
                // whole switch. It also reads the same bundle keys.
                oldPwd = mBundle.getString("com.synotor.sdk.ConstantsUtils.MODIFY_OLD_PWD");
                newPwd = mBundle.getString("com.synotor.sdk.ConstantsUtils.MODIFY_NEW_PWD");
                old_pwd_bytes = Communication.handleStringPwd(oldPwd, 4);
                newPwd_bytes = Communication.handleStringPwd(newPwd, 4);
                send_data = ResolveUtils.make_modify_nb_connection_password_cmd(old_pwd_bytes,
                        newPwd_bytes, temp_key, personal_phone);
                break;
            case MANAGER_GET_NBNERWORK_SETTING:
                send_data = ResolveUtils.make_get_nbnetwork_setting_cmd(temp_key, personal_phone);
                break;
            case MANAGER_DELAY_DISCONNECT:
                send_data = ResolveUtils.make_delay_disconnect_cmd(temp_key, personal_phone);
                break;

            // Builds the same frame as MANAGER_CLEAN_CARD, using the same builder and arguments.
            case MANAGER_UPDATE_CARD_DATA_FULLAMOUNT:
                send_data = ResolveUtils.make_clean_card_data_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_DEVICE_DOOR_STATUS:
                send_data = ResolveUtils.make_get_door_status_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_APN:
                // The three APN values are read as byte arrays. Missing keys pass null to the
                // builder.
                send_data = ResolveUtils.make_apn_config_cmd(mBundle.getByteArray("com.synotor.sdk.APN_NAME"),
                        mBundle.getByteArray("com.synotor.sdk.APN_USERNAME"),
                        mBundle.getByteArray("com.synotor.sdk.APN_PWD"),
                        temp_key, personal_phone);
                break;

            case MANAGER_REGIST_FINGERPRINT_MODE:
                send_data = ResolveUtils.make_device_regist_fingerprint(temp_key, personal_phone);
                break;
            case MANAGER_GET_ALL_FINGERPRINTIDS:
                send_data = ResolveUtils.make_get_all_fingerprintids_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_APN:
                send_data = ResolveUtils.make_get_apn_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_SIM_STATUS:
                send_data = ResolveUtils.make_get_sim_status_cmd(temp_key, personal_phone);
                break;
            case MANAGER_ENABLE_PUSH_CARD:
                // Calls make_get_swipe_add_card_cmd, which is a different builder from the
                // make_get_swipe_add_cardno_cmd used for MANAGER_GET_SWIPE_ADD_CARD.
                send_data = ResolveUtils.make_get_swipe_add_card_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GER_FINGERPRINT_RESULT:
                send_data = ResolveUtils.make_get_fingerprint_result_cmd(temp_key, personal_phone);
                break;
            case MANAGER_CLEAR_NB_FREQUENCY_BAND:
                send_data = ResolveUtils.make_clear_nb_frequency_band_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_NB_BASE_STATION_INFORMATION:
                send_data = ResolveUtils.make_get_nb_base_station_information_cmd(temp_key, personal_phone);
                break;
            case MANAGER_CONFIGURE_CPUCARD_SECTETKEY:
                // Reads a key namespaced "com.synotor." rather than the "com.synotor.sdk."
                // prefix used by the network settings.
                send_data = ResolveUtils.make_cpu_card_secret_key_config_cmd(mBundle.getByteArray("com.synotor.THREE_DES_KEY"),
                        temp_key, personal_phone);
                break;
            case MANAGER_SET_NB_PLATFORM_PARAMETERS:
                send_data = ResolveUtils.make_set_nb_platform_config_cmd(mBundle.getByteArray("com.synotor.UNLINK_PK"),
                        mBundle.getByteArray("com.synotor.UNLINK_DEVSECRET"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_NB_PLATFORM_PARAMETERS:
                send_data = ResolveUtils.make_get_nb_platform_config_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_CARD_TYPE_VERIFITION_METHOD:
                send_data = ResolveUtils.make_set_card_type_verifition_method_cmd(mBundle.getByte("com.synotor.CARD_TYPE"),
                        mBundle.getByte("com.synotor.VERIFICATION_METHOD"),
                        temp_key, personal_phone);
                break;
            case MANAGER_SWTICH_PRVERNT_COPY:
                // Boolean switches read false when the key is absent, so a missing value is sent
                // as off.
                send_data = ResolveUtils.make_swtich_prvernt_copy_cmd(mBundle.getBoolean("com.synotor.SWTICH_PRVERNT_COPY"),
                        temp_key,
                        personal_phone);
                break;
            case MANAGER_GET_CARD_TYPE_VERIFITION_METHOD:
                send_data = ResolveUtils.make_get_card_type_verifition_method_cmd(temp_key,
                        personal_phone);
                break;
            case MANAGER_SET_WIGAN_OUTPUT_PARAMETERS:
                send_data = ResolveUtils.make_set_wigan_output_cmd(mBundle.getBoolean("com.synotor.CARD_NUMBER_MODE"),
                        mBundle.getBoolean("com.synotor.WIGAN_OUTPUT_BYTE_ORDER"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_WIGAN_PARAMETERS:
                send_data = ResolveUtils.make_get_wigan_parameters_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_NORMALLY_OPEN_CLOSED_MODE:
                send_data = ResolveUtils.make_swtich_normally_open_closed_mode_cmd(mBundle.getBoolean("com.synotor.NORMALLY_OPEN_CLOSED_MODE"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_NORMALLY_OPEN_CLOSED_MODE:
                send_data = ResolveUtils.make_get_normally_open_closed_mode_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_CPUCARD:
                send_data = ResolveUtils.make_get_cpucard_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_IBEACON_MODE:
                // This bundle key has no package prefix, unlike every other key read here. Callers
                // must use the bare name.
                send_data = ResolveUtils.make_set_ibeacon_cmd(mBundle.getByte("ibeacon_mode"), temp_key, personal_phone);
                break;
            case MANAGER_HTTP_UPGRADE:
                send_data = ResolveUtils.make_http_upgrade_cmd(mBundle.getString("com.synotor.sdk.HTTP_URL"), temp_key, personal_phone);
                break;
            case MANAGER_SER_DEV_READER_MODE:
                send_data = ResolveUtils.make_dev_reader_mode_cmd(mBundle.getInt("com.synotor.DEV_READER_TYPE"), temp_key, personal_phone);
                break;
            case MANAGER_GET_DEV_READER_MODE:
                send_data = ResolveUtils.make_get_reader_mode_cmd(temp_key, personal_phone);
                break;
            case MANAGER_HOST_WIFI_CONFIG:
                // Reads the same AP name and password keys as MANAGER_WIFI_CONFIG, but sends them
                // through the host builder with no address or port.
                send_data = ResolveUtils.make_host_wifi_config_cmd(mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.AP_NAME"),
                        mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.AP_PASSWORD"), temp_key, personal_phone);
                break;
            case MANAGER_UPGRADE_ENABLE:
                send_data = ResolveUtils.make_upgrade_enable_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_HOST_NETWORK_INFO:
                send_data = ResolveUtils.make_get_host_network_info_cmd(temp_key, personal_phone);
                break;
            case MANAGER_GET_HOST_DEVICE_INFO:
                send_data = ResolveUtils.make_get_host_device_info_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_HOST_APN:
                // Adds MNC and MCC arrays to the three APN keys shared with MANAGER_SET_APN.
                send_data = ResolveUtils.make_host_apn_config_cmd(mBundle.getByteArray("com.synotor.sdk.APN_NAME"),
                        mBundle.getByteArray("com.synotor.sdk.APN_USERNAME"),
                        mBundle.getByteArray("com.synotor.sdk.APN_PWD"),
                        mBundle.getByteArray("com.synotor.APN_MNC"),
                        mBundle.getByteArray("com.synotor.APN_MCC"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_HOST_APN:
                send_data = ResolveUtils.make_get_host_apn_info_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_COMM_TYPE:
                send_data = ResolveUtils.make_set_host_comm_type_cmd(mBundle.getInt("com.synotor.sdk.COMM_TYPE"),
                        temp_key, personal_phone);
                break;
            case MANAGER_SET_NORMAL_OPEN_ENABLE:
                send_data = ResolveUtils.make_normally_open_enable_cmd(mBundle.getInt("com.synotor.NORMALLY_OPEN_ENABLE"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_NORMAL_OPEN_ENABLE:
                send_data = ResolveUtils.make_get_normal_open_enable_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_BEACON_KEEPTIME_POWER:
                send_data = ResolveUtils.make_beacon_keeptime_power_cmd(mBundle.getInt("com.synotor.BEACON_KEEP_TIME"),
                        mBundle.getInt("com.synotor.BEACON_POWER"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_BEACON_KEEPTIME_POWER:
                send_data = ResolveUtils.make_get_beacon_keeptime_power_cmd(temp_key, personal_phone);
                break;
            case MANAGER_SET_NONBEACON_KEEPTIME_POWER:
                // Reads the same keep-time and power keys as MANAGER_SET_BEACON_KEEPTIME_POWER.
                // Only the builder differs.
                send_data = ResolveUtils.make_nonbeacon_keeptime_power_cmd(mBundle.getInt("com.synotor.BEACON_KEEP_TIME"),
                        mBundle.getInt("com.synotor.BEACON_POWER"),
                        temp_key, personal_phone);
                break;
            case MANAGER_GET_NONBEACON_KEEPTIME_POWER:
                send_data = ResolveUtils.make_get_nonbeacon_keeptime_power_cmd(temp_key, personal_phone);
                break;
        }

        // Reached with null by the cases that build nothing, by ids the switch does not list, by
        // an unhandled protocolType, and by any builder that returns null.
        if (send_data == null) {
            SDKLog.error("send_data null");
            return null;
        }
        SDKLog.debug("SendCMDUtils send_data :" + Communication.byteToHex(send_data));
        // The fully built frame is handed to ResolveUtils.send_ble_data, and its return value
        // becomes this method's result.
        return ResolveUtils.send_ble_data(send_data);
    }

    /**
     * Polls ResolveUtils for pending asynchronous output. It uses none of the ModelManager state
     * that getSendCMD reads.
     */
    static byte[] checkBleAsyncData() {
        return ResolveUtils.send_ble_data_async();
    }

    /**
     * 返回数据
     *
     * @param callback_data
     */
    static void handlecCallbackData(byte[] callback_data) {
        // Only asserts before forwarding. The bytes go to ResolveUtils unchanged and are parsed
        // there.
        SDKLog.Assert(callback_data != null);
        ResolveUtils.l1_data_receive(callback_data);
    }

    // 每个 ID 按大端序写成 4 字节
    private static byte[] getIDByteArray(long[] Id) {
        // A null id array gives null. An empty one gives an empty byte array.
        byte[] byteArray = null;
        if (Id == null) {
            return byteArray;
        }

        byteArray = new byte[Id.length * 4];
        for (int i = 0; i < Id.length; i++) {
            for (int j = 0; j < 4; j++) {
                // Only the low 32 bits of each long are kept. For example, 0x01020304 gives 01 02
                // 03 04, and 0x100000005 gives 00 00 00 05.
                byteArray[i * 4 + j] = (byte) (0xFF & (Id[i] >> ((3 - j) * 8)));
            }
        }

        return byteArray;
    }

    /**
     * Renders each byte as two lowercase hex digits with no separators. For example, {0x0a, -1}
     * gives "0aff", and an empty array gives "".
     */
    public static String byte2HexString(byte[] bytes) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {

            // The mask stops negative bytes from sign-extending: -1 becomes 255, so the result is
            // "ff" rather than "ffffffff".
            int v = bytes[i] & 0xFF;

            String hv = Integer.toHexString(v);

            // Values below 16 give one hex digit, so a leading zero keeps every byte at exactly
            // two characters.
            if (hv.length() < 2) {

                stringBuilder.append(0);

            }

            stringBuilder.append(hv);

        }
        return stringBuilder.toString();

    }

}

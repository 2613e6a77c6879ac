/*
 * Builds the byte frames sent to a door-access device and decodes the frames it sends back. Each
 * make_* method lays out a payload and passes it to Communication.getSendData under a command
 * group and sub-command. Most payloads end with a 4-byte check derived from the 16-byte
 * communication key and a 5-byte phone identity. send_ble_data and send_ble_data_async split a
 * finished frame into 20-byte pieces using the shared send_buf and send_buf_index. l1_data_receive
 * unwraps each reply and routes it by group to a resovle_* method, which reports through
 * ControlDevice or sends the next request when a reply spans several pages. config_bundle, buffer,
 * delayCount and the main-looper mHandler carry state from one reply to the next.
 */
package com.synotor.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixnotia.dmencryptionlibrary.DMEncryptionModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so the chunk cursor, the card-text buffer and the pending config bundle
 * are shared by the whole process. A new send_ble_data call replaces any transfer still in
 * progress.
 */
class ResolveUtils {
    /**
     * Privilege values. make_get_rand_cmd compares its privilege argument with PRI_SUPER to decide
     * whether the admin phone is appended. The add-device reply stores its privilege byte in pri
     * and compares it with PRI_SUPER before exposing the admin password.
     */
    static final int PRI_SUPER = 1;
    static final int PRI_ADMIN = 2;
    static final int PRI_USER = 4;

    /**
     * These are the what codes of mHandler's messages. stopDelayDisconnect cancels only
     * DELAY_DISCONNECT_DEVICE_FINGERPRINT.
     */
    static final int DELAY_DISCONNECT = 1;
    public static final int DELAY_DISCONNECT_DEVICE_FINGERPRINT = 2;

    /**
     * Command-group bytes. Outgoing frames name one of these groups, and l1_data_receive picks a
     * resovle_* method by matching the first byte of a reply against them.
     */
    private final static byte CMD_DEV_MANAGER = 0x01;
    private final static byte CMD_PARAM_CFG = 0x02;
    private final static byte CMD_DEV_CONTROL = 0x03;
    private final static byte CMD_DATA_MANAGER = 0x04;
    private final static byte CMD_REBOOT_DEVICE = 0x05;

    //command
    private final static byte SUB_CMD_ENABLE_REG = 0x01;
    /**
     * Sub-command codes are unique only within one command group. 0x01 is enable-registration
     * under CMD_DEV_MANAGER, the random request under CMD_DEV_CONTROL and time sync under
     * CMD_PARAM_CFG. A reply must therefore be routed by group first, and each resovle_* switch
     * lists only codes of its own group.
     */
    private final static byte SUB_CMD_ADD_DEV = 0x02;
    private final static byte SUB_CMD_DISABLE_REG = 0x03;
    final static byte SUB_CMD_GET_RAND = 0x01;
    final static byte SUB_CMD_EXIT_CARD_REG = 0x04;
    final static byte SUB_CMD_EXIT_DEL_CARD_REG = 0x0A;
    final static byte SUB_CMD_SET_TMP_DEV_KEY = 0x0D;
    final static byte SUB_CMD_ENTER_DEL_CARD_REG = 0x09;
    final static byte SUB_CMD_ENTER_ADD_CARD_REG = 0x03;
    final static byte SUB_CMD_SET_STATIC_IP = 0x10;
    final static byte SUB_CMD_SET_SERVER_IP = 0x11;
    final static byte SUB_CMD_SET_APN = 0x30;
    final static byte SUB_READ_CARD_TYPE = 0x1E;
    final static byte SUB_CME_CLEAN_CARD_DATA = 0x0C;
    static final byte SUB_CMD_DELETE_FINGERPRINT = 0x19;
    final static byte SUB_CMD_CLEAR_FINGERPRINT = 0x18;
    final static byte SUB_CMD_GET_CARDNUMBERS = 0x12;
    static final byte SUB_CMD_GET_FINGERPRINT_FROM_MODEL = 0x16;
    final static byte SUB_ANTI_COPY_CARD = 0x1F;
    final static byte SUB_CMD_REBOOT_DEVICE = 0x0F;
    final static byte SUB_CMD_GET_CONFIG = 0x06;
    final static byte SUB_CMD_CONFIG_INIT = 0x07;
    final static byte SUB_CMD_OPEN_DOOR = 0x02;
    final static byte SUB_CMD_DIRECT_OPEN_DOOR = 0x03;
    final static byte SUB_CMD_UPDATE_CONFIG = 0x05;
    final static byte SUB_CMD_DATA_INIT = 0x08;
    final static byte SUB_CMD_SYNC_TIME = 0x01;
    final static byte SUB_CMD_MODIFY_PWD = 0x02;
    final static byte SUB_CMD_WIFI_CONFIG = 0x0B;
    /**
     * The cast is needed because 0xFF is outside the signed byte range. resovle_param_cfg_cmd
     * accepts this reply and reports nothing for it.
     */
    final static byte SUB_CMD_DELAY_DISCONNECT = (byte) 0xFF;
    final static byte SUB_CMD_GET_DOOR_STATUS = 0x31;
    final static byte SUB_WIGEN_INOUT_MODE = 0x32;
    static final byte SUB_REGIST_FINGERPRINT_MODE = 0x33;
    static final byte SUB_GET_ALL_FINGERPRINTIDS = 0x34;
    static final byte SUB_GET_APN = 0x35;
    static final byte SUB_CMD_SET_NORMAL_OPEN_ENABLE = 0x4F;
    static final byte SUB_CMD_GET_NORMAL_OPEN_ENABLE = 0x50;
    static final byte SUB_CMD_SET_NONBEACON_KEEPTIME_POWER = 0x53;
    static final byte SUB_CMD_GET_NONBEACON_KEEPTIME_POWER = 0x54;
    static final byte SUB_CMD_SET_BEACON_KEEPTIME_POWER = 0x55;
    static final byte SUB_CMD_GET_BEACON_KEEPTIME_POWER = 0x56;
    /**
     * These CMD_DATA_MANAGER sub-commands are declared int. They are constants within byte range,
     * so they can still serve as case labels in the byte switch of resovle_data_manager_cmd.
     */
    static final int SUB_CMD_GET_DATA = 0x01;
    static final int SUB_CMD_SET_DATA = 0x02;
    static final int SUB_CMD_DELETE_DATA = 0x03;
    static final byte SUB_CMD_CONNECT_EID_DEVICE = 0x23;
    static final byte SUB_CMD_GET_NBNETWORK_SETTING = 0x26;
    static final byte SUB_CMD_NBNETWORK_SETTING = 0x24;
    static final byte SUB_CMD_NB_CONNEC_PWD = 0x25;
    static final byte SUB_CMD_SWIPE_ADD_MODE = 0x27;
    static final byte SUB_GET_FINGERPRINTS_RESULT = 0x36;
    static final byte SUB_CMD_SYNC_FINGERPRINTS = 0x15;
    static final byte SUB_CMD_GET_ELECTRICITY = 0x14;
    static final byte SUB_CMD_DEL_RECORDS = 0x1C;
    static final byte SUB_CMD_GET_SIM_STATUS = 0x22;
    static final byte SUB_CMD_GET_SIGNAL = 0x1A;
    static final byte SUB_CMD_GET_SWIPE_ADD_CARDNO = 0x20;
    static final byte SUB_CMD_GET_RECENT_RECORDS = 0x1B;
    static final byte SUB_CMD_GET_FINGERPRINT_FROM_DEVICE = 0x17;
    static final byte SUB_REBOOT_CARD_IC = 0x21;
    static final byte SUB_CMD_GET_RECORDS = 0x13;
    static final byte SUB_CMD_CLEAR_NB_FREQUENCY_BAND = 0x37;
    static final byte SUB_CMD_GET_NB_BASE_STATION_INFORMATION = 0x38;
    static final byte SUB_CMD_CONFIGURE_CPUCARD_SECRET_KEY = 0x39;
    static final byte SUB_CMD_GET_CPUCARD_SECRET_KEY = 0x43;
    static final byte SUB_CMD_SET_NB_PLATFORM_PARAMETERS = 0x3A;
    static final byte SUB_CMD_GET_NB_PLATFORM_PARAMETERS = 0x3B;
    static final byte SUB_CMD_SET_CARD_TYPE_VERIFITION_METHOD = 0x3C;
    static final byte SUB_CMD_SWTICH_PRVENT_COPY = 0x3D;
    static final byte SUB_CMD_GET_CARD_TYPE_VERIFITION_METHOD = 0x3E;
    static final byte SUB_CMD_SET_WIGAN_OUTPUT_PARAMETERS = 0x3F;
    static final byte SUB_CMD_GET_WIGAN_PARAMETERS = 0x40;
    static final byte SUB_CMD_GET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE = 0x42;
    static final byte SUB_CMD_SET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE = 0x41;
    static final byte SUB_CMD_SET_IBEACON_MODE = 0x44;
    static final byte SUB_CMD_HTTP_UPGRADE = 0x45;
    static final byte SUB_CMD_SET_DEV_READER_MODE = 0x46;
    static final byte SUB_CMD_GET_DEV_READER_MODE = 0x47;
    static final byte SUB_CMD_SET_HOST_WIFI = 0x48;
    static final byte SUB_CMD_UPGRADE_ENABLE = 0x49;
    static final byte SUB_CMD_GET_HOST_DEVICE_INFO = 0x4A;
    static final byte SUB_CMD_GET_HOST_NETWORK_INFO = 0x4B;
    static final byte SUB_CMD_SET_HOST_APN = 0x4C;
    static final byte SUB_CMD_GET_HOST_APN = 0x4D;
    static final byte SUB_CMD_SET_HOST_COMM_TYPE = 0x4E;

    //error mesage
    private final static byte CRC_ERR = (byte) 0xfe;
    /**
     * A reply whose first byte is one of these error codes never reaches group dispatch.
     * l1_data_receive reports -116 for the sequence code and -115 for the CRC code instead.
     */
    private final static byte SEQ_ERR = (byte) 0xfd;

    /**
     * get_comm_key_check returns null for any key that is not exactly this many bytes long.
     */
    private final static int COMM_KEY_LEN = 16;
    private final static int PWD_LEN = 3;

    /**
     * Holds the privilege byte taken from the last successful add-device reply. It starts at
     * PRI_USER until such a reply arrives.
     */
    static int pri = PRI_USER;

    /**
     * This is a copy of the frame currently being sent in pieces. It is null when the frame fit in
     * one piece or when every piece has been handed out.
     */
    static byte[] send_buf;
    /**
     * This is the offset in send_buf of the next byte to send. send_ble_data expects it to be 0 on
     * entry, so several callers reset it before building a frame.
     */
    static int send_buf_index;
    /**
     * Counts how many times the DELAY_DISCONNECT handler has sent command 42 in the current round.
     * It is reset to 0 before each round is scheduled and again when the round ends.
     */
    static int delayCount;

    /**
     * When true, dev-control replies go to wifiComCallBack. When false, they go to ControlDevice
     * over BLE.
     */
    private static boolean isWifiConnect;

    /**
     * Collects card data as hex text across paged SUB_CMD_GET_DATA replies. It is emptied once the
     * last page has been handled.
     */
    static StringBuffer buffer = new StringBuffer();

    /**
     * Holds a config result that is not yet complete while follow-up commands run. The electricity
     * and NB-setting reply cases add their fields to it, report it and then set it back to null.
     */
    static Bundle config_bundle;


    /**
     * Returns the first piece of a frame, at most 20 bytes. For a longer frame it keeps a full
     * copy in send_buf and moves send_buf_index past the piece it returned; send_ble_data_async
     * hands out the rest. For a 45-byte frame, bytes 0-19 are returned here and send_buf_index
     * becomes 20, provided it was 0 on entry.
     */
    static byte[] send_ble_data(byte[] data) {
        byte[] send_data = null;

        // A null frame, for example from a make_* method that rejected its input, clears the
        // cursor and returns null so the caller forwards null.
        if (data == null) {
            SDKLog.error("data is null");
            send_buf_index = 0;
            return null;
        }

        // Communication.l1_reset runs before every new outgoing frame, including frames that fit
        // in a single piece.
        Communication.l1_reset();
        SDKLog.debug((String.format(Locale.CHINA, "data.length :%d ", data.length)));
        if (data.length > 20) {
            send_buf = new byte[data.length];
            System.arraycopy(data, 0, send_buf, 0, data.length);
            send_data = new byte[20];
            System.arraycopy(data, 0, send_data, 0, 20);
            SDKLog.debug(String.format(Locale.CHINA, "send_buf_index :%d,send.length:%d", send_buf_index, 20));
            send_buf_index += 20;
            SDKLog.debug((String.format(Locale.CHINA, "send_buf.length :%d,send_buf_index:%d", send_buf.length, send_buf_index)));
            return send_data;
        }
        // A short frame leaves send_buf null, so the next send_ble_data_async call returns null
        // and resets the cursor.
        send_buf = null;
        SDKLog.debug(Communication.byteToHex(data));
        return data;
    }

    /**
     * Returns the next piece of send_buf, or null when there is nothing left. Continuing the
     * 45-byte example, it returns bytes 20-39, then the last 5 bytes (40-44), then null. Each null
     * return also clears send_buf and the cursor, so the next frame starts clean.
     */
    static byte[] send_ble_data_async() {
        if (send_buf == null) {
            SDKLog.debug("send_buf is null");
            send_buf_index = 0;
            return null;
        }

        // The frame is fully sent. The state is reset here so a stale buffer cannot be sent again.
        if (send_buf_index >= send_buf.length) {
            SDKLog.debug(String.format(Locale.CHINA, "send_buf_index:%d send_buf.length:%d", send_buf_index, send_buf.length));
            send_buf = null;
            send_buf_index = 0;
            return null;
        }
        byte[] send_data;
        SDKLog.debug(String.format(Locale.CHINA, "send_buf_index:%d send_buf.length:%d", send_buf_index, send_buf.length));
        // Either a full 20-byte piece or the shorter remainder is copied. In both cases the cursor
        // moves forward by the number of bytes returned.
        if ((send_buf.length - send_buf_index) >= 20) {
            send_data = new byte[20];

            System.arraycopy(send_buf, send_buf_index, send_data, 0, 20);
            send_buf_index += 20;
        } else {
            send_data = new byte[send_buf.length - send_buf_index];

            System.arraycopy(send_buf, send_buf_index, send_data, 0, send_buf.length - send_buf_index);
            send_buf_index += send_data.length;
        }
        return send_data;
    }

    /**
     * Handles each incoming chunk from the link. It passes the chunk through
     * Communication.L1_receive_data and routes the result by its first byte. A null or empty
     * result from L1_receive_data ends the call without reporting anything.
     */
    static void l1_data_receive(byte[] data) {
        byte[] receive;

        // A null input is logged by Assert and then also reported as result 51. Execution
        // therefore does not depend on assertions being enabled.
        SDKLog.Assert(data != null);
        if (data == null) {
            ControlDevice.setOperateResult(51, null);
            return;
        }
        SDKLog.debug("dmbledebug l1_data_receive: " + Communication.byteToHex(data));
        receive = Communication.L1_receive_data(data);
        SDKLog.debug("dmbledebug l1_data_receive_2：" + Communication.byteToHex(receive));
        if (receive == null || receive.length == 0) {
            return;
        }

        // Error bytes report and return at once. Known groups are handed to their resolver, and
        // any other first byte is reported as result 52.
        switch (receive[0]) {
            case SEQ_ERR:
                ControlDevice.setOperateResult(-116, null);
                return;
            case CRC_ERR:
                ControlDevice.setOperateResult(-115, null);
                return;
            case CMD_DEV_MANAGER:
                resovle_dev_manger_cmd(receive);
                break;
            case CMD_PARAM_CFG:
                resovle_param_cfg_cmd(receive);
                break;
            case CMD_DEV_CONTROL:
                resovle_dev_control_cmd(receive);
                break;
            case CMD_DATA_MANAGER:
                resovle_data_manager_cmd(receive);
                break;
            default:
                ControlDevice.setOperateResult(52, null);
                return;
        }

    }

    /*******making command*******/

    static byte[] getRandom(byte[] data) {
        // Computes the answer to the device's random challenge. It reads the current device from
        // ModelManager and builds a user identity whose form depends on devType and keyType. It
        // then passes the challenge, the device key string, that identity and the phone bytes to
        // Communication.handlerRandom. It returns null when there is no current device or the
        // device has no eKey.
        byte[] random_data, open_user_id;

        SDKLog.Assert(data != null);

        LibDevModel mDevice = ModelManager.getInstance().mDevice;
        String eKey = mDevice == null ? null : mDevice.eKey;
        if (mDevice == null || eKey == null)
            return null;

        // isAdmin stays false, so every DMEncryptionModel lookup in this method uses the non-admin
        // variant.
        boolean isAdmin = false;

        int devtype = mDevice.devType;
        String user_id = DMEncryptionModel.getUserIdentity(eKey, isAdmin);
        String admin_id = DMEncryptionModel.getResIdentity(eKey, isAdmin);
        // The privilege read from the eKey is parsed as an integer. A value that is not numeric
        // throws NumberFormatException out of this method.
        int privilege = Integer.parseInt(DMEncryptionModel.getRes(eKey, isAdmin));
        // Ten zeros is the fallback used both for a missing device card number and for a missing
        // personal password.
        String temp = "0000000000";

        // Device types 1, 9, 14, 17, 18 and 20, and key type 2, go to the else branch, which uses
        // the card number from the eKey. All other devices pick an identity below. devType 3 or
        // keyType 3 is tested before the 27-31 range, so it takes precedence.
        if (devtype != 1 &&
                mDevice.devType != 9 &&
                mDevice.devType != 14 &&
                devtype != 17 &&
                devtype != 18 &&
                devtype != 20 &&
                mDevice.keyType != 2
                ) {
            if (devtype == 3 || mDevice.keyType == 3) {
                String cardno = DMEncryptionModel.getCardno(mDevice.eKey, isAdmin);
                // If the eKey has no card number, user_id is converted with the card-number
                // routine instead.
                if (cardno == null || cardno.length() == 0) {
                    open_user_id = Communication.readCardnoTobyteArray(user_id);
                } else {
                    try {
                        // A card number that parses to zero, such as "0000000000", is replaced by
                        // user_id. A value that does not parse as a long is left as it is. Either
                        // way the result is then read as a hex string.
                        if (Long.parseLong(cardno) == 0) {
                            cardno =
                                    user_id;
                        }
                    } catch (Exception e) {

                    }
                    open_user_id = Communication.HexString2byteArray(cardno);
                }
            } else if (devtype >= 27 && devtype <= 31) {
                // 3 card number bytes followed by the 5 identity bytes
                byte[] phone_data = Communication.phoneTobyteArray(privilege == 2 ? admin_id : user_id);
                // A missing card number falls back to ten zeros, and a null conversion falls back
                // to zero bytes. The fallback sizes (4 card bytes, 5 phone bytes) match the copy
                // ranges below. The first card byte is dropped, giving an 8-byte identity made of
                // 3 card bytes and then 5 identity bytes.
                byte[] card_data = Communication.readCardnoTobyteArray(mDevice.cardno == null ? temp : mDevice.cardno);
                if (card_data == null) {
                    card_data = new byte[4];
                }
                if (phone_data == null) {
                    phone_data = new byte[5];
                }
                open_user_id = new byte[8];
                System.arraycopy(card_data, 1, open_user_id, 0, 3);
                System.arraycopy(phone_data, 0, open_user_id, 3, 5);
            } else {
                // With privilege 2 the admin identity is used in place of the user identity before
                // conversion.
                if (privilege == 2) {
                    user_id =
                            admin_id;
                }
                open_user_id = Communication.phoneTobyteArray(user_id);
            }

        } else {
            // A 16-character card number keeps only its last 10 characters. If the result is ten
            // zeros and the device has its own cardno, the device value is used instead.
            String cardno = DMEncryptionModel.getCardno(mDevice.eKey, isAdmin);
            if (cardno.length() == 16) {
                cardno = cardno.substring(6);
            }
            if (temp.equals(cardno) && mDevice.cardno != null) {
                cardno = mDevice.cardno;
            }
            SDKLog.debug("cardno:" + cardno);
            open_user_id = Communication.readCardnoTobyteArray(cardno);
        }

        SDKLog.debug("open_user_id: " + (open_user_id == null ? "null" : Communication.byteToHex(open_user_id, open_user_id.length, " ")));

        // The device key is read from the same eKey, and the phone bytes come from personalPwd or
        // the ten-zero fallback. Both are passed to handlerRandom together with the chosen
        // identity.
        String device_key = DMEncryptionModel.getDevKey(eKey, isAdmin);

        String phoneNum = mDevice.personalPwd;
        if (phoneNum != null) {
            temp = phoneNum;
        }
        byte[] phone = Communication.readCardnoTobyteArray(temp);

        random_data = Communication.handlerRandom(data, device_key, open_user_id, phone);

        return random_data;
    }

    /**
     * Makes the 4-byte key check placed in most outgoing payloads. The 16-byte key is encoded with
     * Communication.encode and the last four bytes of the result are kept. It returns null for a
     * null key or one of the wrong length. Callers read key_check.length right away, so every
     * make_* caller must supply a 16-byte key.
     */
    static byte[] get_comm_key_check(byte[] key) {
        SDKLog.Assert(key != null);

        byte[] check = new byte[4];
        byte[] encode;
        if (key == null || key.length != COMM_KEY_LEN) {
            SDKLog.error("not get comm key");
            return null;
        }
        encode = Communication.encode(key);

        // Takes the trailing four bytes of the encoded key, so the encoded output must be at least
        // 4 bytes long.
        System.arraycopy(encode, encode.length - 4, check, 0, 4);
        return check;
    }

    /**
     * Payload layout: key check (4 bytes), reg_mode (1 byte), phone (5 bytes), 10 bytes in total,
     * sent under CMD_DEV_MANAGER. The phone is validated before the key check is computed. The
     * reply is handled by the shared enable/disable case in resovle_dev_manger_cmd.
     */
    static byte[] make_reg_mode_cmd(byte[] key, byte reg_mode, byte[] phone) {
        byte[] send_cmd;
        byte[] key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + 1 + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        send_cmd[key_check.length] = reg_mode;
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_DEV_MANAGER, SUB_CMD_ENABLE_REG, send_cmd);
    }

    /**
     * Payload layout: key check then phone, 9 bytes. This is the same layout as make_reg_mode_cmd
     * without the mode byte.
     */
    static byte[] make_disable_reg_mode_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd;
        byte[] key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_DEV_MANAGER, SUB_CMD_DISABLE_REG, send_cmd);
    }

    /**
     * key_data is passed to getSendData unchanged. resovle_dev_manger_cmd decodes the reply, which
     * must be at least 25 bytes long.
     */
    static byte[] make_add_dev_cmd(byte[] key_data) {
        SDKLog.Assert(key_data != null);
        return Communication.getSendData(CMD_DEV_MANAGER, SUB_CMD_ADD_DEV, key_data);
    }

    /**
     * A PRI_SUPER request carries only the privilege byte. Any other privilege needs a 5-byte
     * admin phone and produces 6 bytes: privilege, then phone. resovle_dev_control_cmd answers the
     * reply by computing getRandom and sending the open-door frame.
     */
    static byte[] make_get_rand_cmd(byte privileg, byte[] admin_phone) {
        byte[] u_data;

        if (privileg != PRI_SUPER && (admin_phone == null || admin_phone.length != 5)) {
            SDKLog.error("admin_phone is null or length != 5");
            return null;
        }

        if (PRI_SUPER == privileg) {
            u_data = new byte[1];
        } else {
            u_data = new byte[admin_phone.length + 1];
            System.arraycopy(admin_phone, 0, u_data, 1, admin_phone.length);
        }
        u_data[0] = privileg;

        return Communication.getSendData(CMD_DEV_CONTROL, SUB_CMD_GET_RAND, u_data);
    }

    /**
     * Payload layout: bytes 1-3 of user_data, the admin phone (5 bytes) and the key check (4
     * bytes), 12 bytes in total. user_data must be at least 4 bytes long because its first byte is
     * skipped.
     */
    static byte[] make_direct_opendoor_cmd(byte[] user_data, byte[] admin_phone, byte[] key) {
        byte[] receive, key_check;
        if (admin_phone == null || admin_phone.length != 5) {
            SDKLog.error("admin_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);
        receive = new byte[3 + admin_phone.length + key_check.length];
        System.arraycopy(user_data, 1, receive, 0, 3);
        System.arraycopy(admin_phone, 0, receive, 3, admin_phone.length);
        System.arraycopy(key_check, 0, receive, 3 + admin_phone.length, key_check.length);

        return Communication.getSendData(CMD_DEV_CONTROL, SUB_CMD_DIRECT_OPEN_DOOR, receive);
    }

    /**
     * rand is normally the output of getRandom and is sent as the open-door payload without
     * changes.
     */
    static byte[] make_open_door_cmd(byte[] rand) {
        return Communication.getSendData(CMD_DEV_CONTROL, SUB_CMD_OPEN_DOOR, rand);
    }

    /**
     * Payload layout: the 7 time bytes, then the key check, 11 bytes in total. Any other time
     * length is rejected and null is returned.
     */
    static byte[] make_sync_time_cmd(byte[] time, byte[] key) {
        byte[] receive, key_check;
        if (time == null || time.length != 7) {
            SDKLog.error("time is null or length != 7");
            return null;
        }
        key_check = get_comm_key_check(key);
        receive = new byte[time.length + key_check.length];
        System.arraycopy(time, 0, receive, 0, time.length);
        System.arraycopy(key_check, 0, receive, time.length, key_check.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SYNC_TIME, receive);
    }

    /**
     * Payload layout: old password (3), new password (3), key check (4), phone (5), 15 bytes in
     * total. Unlike most builders, the key check is computed before the inputs are validated. A
     * successful reply returns a copy of ModelManager's bundle.
     */
    static byte[] make_modify_password_cmd(byte[] old_pwd, byte[] new_pwd, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        SDKLog.debug("");
        key_check = get_comm_key_check(key);
        if (old_pwd == null || old_pwd.length != 3) {
            SDKLog.error("old_pwd == null || old_pwd.length != 3");
            return null;
        }
        if (new_pwd == null || new_pwd.length != 3) {
            SDKLog.error("new_pwd == null || new_pwd.length != 3");
            return null;
        }
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        send_cmd = new byte[old_pwd.length + new_pwd.length + key_check.length + phone.length];
        System.arraycopy(old_pwd, 0, send_cmd, 0, old_pwd.length);
        System.arraycopy(new_pwd, 0, send_cmd, old_pwd.length, new_pwd.length);
        System.arraycopy(key_check, 0, send_cmd, old_pwd.length + new_pwd.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, old_pwd.length + new_pwd.length + key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_MODIFY_PWD, send_cmd);
    }

    /**
     * Same layout as make_modify_password_cmd, but both passwords are 4 bytes, giving 16 bytes in
     * total. It is sent under SUB_CMD_NB_CONNEC_PWD, which resovle_param_cfg_cmd handles in its
     * shared status-only case.
     */
    static byte[] make_modify_nb_connection_password_cmd(byte[] old_pwd, byte[] new_pwd, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        SDKLog.debug("");
        key_check = get_comm_key_check(key);
        if (old_pwd == null || old_pwd.length != 4) {
            SDKLog.error("old_pwd == null || old_pwd.length != 3");
            return null;
        }
        if (new_pwd == null || new_pwd.length != 4) {
            SDKLog.error("new_pwd == null || new_pwd.length != 3");
            return null;
        }
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        send_cmd = new byte[old_pwd.length + new_pwd.length + key_check.length + phone.length];
        System.arraycopy(old_pwd, 0, send_cmd, 0, old_pwd.length);
        System.arraycopy(new_pwd, 0, send_cmd, old_pwd.length, new_pwd.length);
        System.arraycopy(key_check, 0, send_cmd, old_pwd.length + new_pwd.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, old_pwd.length + new_pwd.length + key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_NB_CONNEC_PWD, send_cmd);
    }

    /**
     * Payload layout: key check then phone, 9 bytes. This is the most common payload shape in this
     * class. The reply goes through the shared status-only case in resovle_param_cfg_cmd.
     */
    static byte[] make_enter_add_card_reg_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_ENTER_ADD_CARD_REG, send_cmd);
    }

    /**
     * Same 9-byte layout, sent under SUB_CMD_EXIT_CARD_REG. The reply is handled by the shared
     * status-only case.
     */
    static byte[] make_exit_add_card_reg_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_EXIT_CARD_REG, send_cmd);
    }

    /**
     * Same 9-byte layout, sent under SUB_CMD_ENTER_DEL_CARD_REG. The reply is handled by the
     * shared status-only case.
     */
    static byte[] make_enter_delete_card_reg_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_ENTER_DEL_CARD_REG, send_cmd);
    }

    /**
     * Same 9-byte layout, sent under SUB_CMD_EXIT_DEL_CARD_REG. The reply is handled by the shared
     * status-only case.
     */
    static byte[] make_exit_delete_card_reg_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_EXIT_DEL_CARD_REG, send_cmd);
    }

    /**
     * 清除指纹
     */
    static byte[] make_clear_fingerprint_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_CLEAR_FINGERPRINT. When the
        // current operation is 43, a successful reply starts the delayed follow-up in mHandler
        // instead of reporting.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_CLEAR_FINGERPRINT, send_cmd);
    }

    /**
     * 获取电量
     */
    static byte[] make_get_electricity_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply handler adds the battery byte to
        // config_bundle when one is pending, so this request can complete a config read.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_ELECTRICITY, send_cmd);
    }

    /**
     * 获取NB网络设置
     */
    static byte[] make_get_nbnetwork_setting_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply handler merges four NB setting bytes
        // into config_bundle and always clears config_bundle afterwards.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        SDKLog.debug("update:" + Communication.byteToHex(send_cmd));
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NBNETWORK_SETTING, send_cmd);
    }

    /**
     * Payload layout: wiegand, open_delay, control, key check, phone, 12 bytes in total. A
     * successful reply returns a copy of ModelManager's bundle rather than data taken from the
     * reply.
     */
    static byte[] make_update_config_cmd(byte wiegand, byte open_delay, byte control, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[3 + key_check.length + phone.length];
        send_cmd[0] = wiegand;
        send_cmd[1] = open_delay;
        send_cmd[2] = control;
        System.arraycopy(key_check, 0, send_cmd, 3, key_check.length);
        System.arraycopy(phone, 0, send_cmd, 3 + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_UPDATE_CONFIG, send_cmd);
    }

    /**
     * 设置门号、扇区与扇区密码
     */
    static byte[] make_set_config_tmp_pwd_key(byte[] device_door_no, byte[] mifare_section, byte[] sectoer_pwd, byte[] key, byte[] phone) {
        // Payload layout: door number, Mifare section, sector password, key check, phone. Only
        // phone is checked; the other three arrays must be non-null and are copied at whatever
        // length the caller gives. The reply goes through the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[3 + key_check.length + phone.length + device_door_no.length + mifare_section.length + sectoer_pwd.length];
        System.arraycopy(device_door_no, 0, send_cmd, 0, device_door_no.length);
        System.arraycopy(mifare_section, 0, send_cmd, device_door_no.length, mifare_section.length);
        System.arraycopy(sectoer_pwd, 0, send_cmd, device_door_no.length + mifare_section.length, sectoer_pwd.length);
        System.arraycopy(key_check, 0, send_cmd, device_door_no.length + mifare_section.length + sectoer_pwd.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, device_door_no.length + mifare_section.length + sectoer_pwd.length + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_TMP_DEV_KEY, send_cmd);
    }

    /**
     * Same as make_update_config_cmd, with the door number and Mifare section inserted after the
     * three leading bytes. It uses the same sub-command, so its reply is handled the same way.
     */
    static byte[] make_update_config_cmd_test(byte wiegand, byte open_delay, byte control, byte[] device_door_no, byte[] mifare_section, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[3 + key_check.length + phone.length + device_door_no.length + mifare_section.length];
        send_cmd[0] = wiegand;
        send_cmd[1] = open_delay;
        send_cmd[2] = control;
        System.arraycopy(device_door_no, 0, send_cmd, 3, device_door_no.length);
        System.arraycopy(mifare_section, 0, send_cmd, 3 + device_door_no.length, mifare_section.length);
        System.arraycopy(key_check, 0, send_cmd, 3 + device_door_no.length + mifare_section.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, 3 + device_door_no.length + mifare_section.length + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_UPDATE_CONFIG, send_cmd);
    }

    /**
     * A variant of the update-config command with no phone field: three setting bytes and the key
     * check, 7 bytes in total.
     */
    static byte[] make_update_config_cmd_reader(byte wiegand, byte open_delay, byte control, byte[] key) {
        byte[] send_cmd, key_check;

        key_check = get_comm_key_check(key);
        send_cmd = new byte[3 + key_check.length];
        send_cmd[0] = wiegand;
        send_cmd[1] = open_delay;
        send_cmd[2] = control;
        System.arraycopy(key_check, 0, send_cmd, 3, key_check.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_UPDATE_CONFIG, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. The reply is at least 13 bytes, and longer replies
     * of 22 or 75 bytes add fields; see the SUB_CMD_GET_CONFIG case.
     */
    static byte[] make_get_config_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_CONFIG, send_cmd);
    }

    /**
     * Starts a paged card-number read. Each reply page is added to CardnumbersCache, and command
     * 24 is sent for the next page until the current page equals the total.
     */
    static byte[] make_get_cardnumbers_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_CARDNUMBERS, send_cmd);
    }

    /**
     * 获取刷卡记录
     */
    static byte[] make_get_record_cmd(byte[] key, byte[] phone, byte type) {
        // type is used directly as the sub-command byte. Only SUB_CMD_GET_RECORDS and
        // SUB_CMD_GET_RECENT_RECORDS have a reply parser, and they share one case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, type, send_cmd);
    }

    /**
     * 删除记录
     */
    static byte[] make_del_record_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_DEL_RECORDS. The reply is handled
        // by the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_DEL_RECORDS, send_cmd);
    }

    /**
     * 获取信号强度
     */
    static byte[] make_get_signal_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. A successful reply carries the signal value in
        // byte 3.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_SIGNAL, send_cmd);
    }

    /**
     * 获取apn
     */
    static byte[] make_get_apn_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply must be at least 99 bytes long to
        // hold the three 32-byte APN fields.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_GET_APN, send_cmd);
    }

    /**
     * 设置通讯方式
     */
    static byte[] make_set_host_comm_type_cmd(int commType, byte[] key, byte[] phone) {
        // Payload layout: the low 8 bits of commType, then key check and phone, 10 bytes in total.
        // For example, commType 258 is sent as 0x02.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 1];
        send_cmd[0] = (byte) (commType & 0xFF);
        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_HOST_COMM_TYPE, send_cmd);
    }

    /**
     * 获取sim卡状态
     */
    static byte[] make_get_sim_status_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply is decoded only when it is at least
        // 48 bytes long, and the model name is added from 68 bytes on.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_SIM_STATUS, send_cmd);
    }

    /**
     * 刷卡添加模式
     */
    static byte[] make_get_swipe_add_card_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_SWIPE_ADD_MODE. The reply is
        // handled by the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SWIPE_ADD_MODE, send_cmd);
    }

    /**
     * 获取所有的指纹
     */
    static byte[] make_get_all_fingerprintids_cmd(byte[] key, byte[] phone) {
        // Starts a paged read of fingerprint IDs. Each page is added to CardnumbersCache, and
        // command 50 is sent for the next page.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_GET_ALL_FINGERPRINTIDS, send_cmd);
    }

    /**
     * 获取门的状态
     */
    static byte[] make_get_door_status_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. A successful reply carries the door status in
        // byte 3.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_DOOR_STATUS, send_cmd);
    }

    /**
     * 获取刷卡添加刷的卡号码
     */
    static byte[] make_get_swipe_add_cardno_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply holds a little-endian card number in
        // bytes 3-6 and a card type in byte 7.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_SWIPE_ADD_CARDNO, send_cmd);
    }

    /**
     * 同步指纹
     */
    static byte[] make_get_sync_fingerprint_cmd(byte[] key, byte[] phone) {
        // Sends one fingerprint record per call. It first reports progress as the count synced so
        // far against the list size. When DMFingerprintManager has no next record, it reports
        // result 0 with the synced count and returns null, so nothing is sent. Otherwise the
        // payload is key check, phone and the record bytes.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        ControlDevice.setSyncFingerprintOnProgress(DMFingerprintManager.getCurSynced(), DMFingerprintManager.getFingerprintDatas() == null ? 0 : DMFingerprintManager.getFingerprintDatas().size());
        byte[] tempid = DMFingerprintManager.getNextData();
        if (tempid == null || tempid.length <= 0) {
            ControlDevice.setSyncFingerprintOnResult(0, DMFingerprintManager.getCurSynced());
            return null;
        }

        key_check = get_comm_key_check(key);
        send_cmd = new byte[key_check.length + phone.length + tempid.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        System.arraycopy(tempid, 0, send_cmd, key_check.length + phone.length, tempid.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SYNC_FINGERPRINTS, send_cmd);
    }

    /**
     * 重启设备
     */
    static byte[] make_reboot_device_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_REBOOT_DEVICE, which is a
        // different code from the CMD_REBOOT_DEVICE group byte. The reply is handled by the shared
        // status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_REBOOT_DEVICE, send_cmd);
    }

    /**
     * 配置初始化
     */
    static byte[] make_config_init_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_CONFIG_INIT. The reply is handled
        // by the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_CONFIG_INIT, send_cmd);
    }

    /**
     * 数据初始化
     */
    static byte[] make_data_init_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_DATA_INIT. The reply is handled
        // by the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_DATA_INIT, send_cmd);
    }

    /**
     * 清除卡
     */
    static byte[] make_clean_card_data_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. When the current operation is 41, a reply of
        // any status starts the mHandler follow-up, which ends by sending command 15.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CME_CLEAN_CARD_DATA, send_cmd);
    }

    /**
     * 延迟断开ble
     */
    static byte[] make_delay_disconnect_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. resovle_param_cfg_cmd accepts the reply and
        // reports nothing for it.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_DELAY_DISCONNECT, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. A reply status of 0x3E schedules another check one
     * second later through mHandler; any other status is final.
     */
    static byte[] make_get_fingerprint_result_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_GET_FINGERPRINTS_RESULT, send_cmd);
    }

    /**
     * The phone is taken from the DEV_FROM_PHONE entry of ModelManager's bundle rather than from
     * an argument. Payload layout: total pages, requested page, key check, phone, 11 bytes in
     * total, sent under CMD_DATA_MANAGER. The reply handler calls this again with page + 1 until
     * the last page.
     */
    static byte[] make_get_card_data_cmd(byte sum_page, byte cur_page, byte[] key) {
        byte[] send_cmd, key_check;

        byte[] phone = Communication.phoneTobyteArray(ModelManager.getInstance().mBundle.getString("com.synotor.sdk.DeviceModel.DEV_FROM_PHONE"));
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 2];
        send_cmd[0] = sum_page;
        send_cmd[1] = cur_page;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, 2 + key_check.length, phone.length);
        return Communication.getSendData(CMD_DATA_MANAGER, SUB_CMD_GET_DATA, send_cmd);
    }

    // one page carries 236 bytes (59 card numbers)
    static byte[] get_local_card_data(int cur_page) {

        // Pages start at 1, and each holds 59 four-byte cards (236 bytes). For 120 cards there are
        // 3 pages: page 3 starts at offset 472 and returns the final 8 bytes, which is 2 cards. A
        // page number above the count returns null.
        if (cur_page > get_local_card_sum_count()) {
            return null;
        }
        long[] mLocalCards = ModelManager.getInstance().mBundle.getLongArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER");
        byte[] mLocalCardsArray = getCardByteArray(mLocalCards);
        if (mLocalCardsArray == null) {
            return null;
        }

        byte[] data;
        int len = mLocalCardsArray.length;
        int offset = (cur_page - 1) * 236;

        if (len - offset >= 236) {
            data = new byte[236];
            System.arraycopy(mLocalCardsArray, offset, data, 0, 236);
        } else {
            data = new byte[len - offset];
            System.arraycopy(mLocalCardsArray, offset, data, 0, len - offset);
        }

        return data;
    }

    /**
     * Packs each long into 4 big-endian bytes, keeping only its low 32 bits. For example,
     * 0x12345678 becomes 12 34 56 78, and 4294967297 becomes 00 00 00 01. A null array gives null,
     * and an empty array gives an empty result.
     */
    private static byte[] getCardByteArray(long[] cards) {
        if (cards == null) {
            return null;
        }
        byte[] data;

        data = new byte[cards.length * 4];
        for (int i = 0; i < cards.length; i++) {
            for (int j = 0; j < 4; j++) {
                data[i * 4 + j] = (byte) ((cards[i] >> (3 - j) * 8) & 0xFF);
            }
        }
        return data;
    }

    /**
     * Gives the page count as ((n - 1) / 59) + 1. For example, 59 cards give 1 page and 60 give 2.
     * With 0 cards the result is 1, because -1 / 59 truncates to 0. The cast keeps only the low 8
     * bits of the count.
     */
    static byte get_local_card_sum_count() {
        long[] mLocalCards = ModelManager.getInstance().mBundle.getLongArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER");
        int len = mLocalCards.length;

        SDKLog.debug("len ---->" + len);
        return (byte) (((len - 1) / 59) + 1);
    }

    /**
     * Sends caller-supplied card bytes as page 1 of 1. The payload is 1, 1, key check, phone, then
     * data. Data up to 240 bytes (60 four-byte cards) is accepted.
     */
    static byte[] make_set_card_data_with_input(byte[] data, byte[] key) {
        byte[] send_cmd, key_check;

        byte[] phone = Communication.phoneTobyteArray(ModelManager.getInstance().mBundle.getString("com.synotor.sdk.DeviceModel.DEV_FROM_PHONE"));

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (data == null) {
            SDKLog.error("card_data is null");
            return null;
        }
        if (data.length > 240) {
            SDKLog.error(String.format(Locale.CHINA, "card_data data so bigger length:%d", data.length));
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + data.length + 2];
        send_cmd[0] = 1;
        send_cmd[1] = 1;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);

        System.arraycopy(data, 0, send_cmd, key_check.length + phone.length + 2, data.length);

        return Communication.getSendData(CMD_DATA_MANAGER, SUB_CMD_SET_DATA, send_cmd);
    }

    /**
     * Builds one page of the stored card list for upload. The phone comes from the eKey's resource
     * identity, not from the bundle. The first byte is the page total and the second the page
     * number. An empty or past-the-end page returns null. The SET_DATA reply case requests page
     * data[4] + 1 while more pages remain.
     */
    static byte[] make_set_card_data_cmd(byte cur_page, byte[] key) {
        byte[] phone, send_cmd, key_check;

        SDKLog.debug("get_local_card_sum_count:" + get_local_card_sum_count());

        phone = Communication.phoneTobyteArray(DMEncryptionModel.getResIdentity(ModelManager.getInstance().mDevice.eKey, false));
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        byte[] data = get_local_card_data(cur_page);

        if (data == null)
            return null;

        send_cmd = new byte[key_check.length + phone.length + data.length + 2];
        send_cmd[0] = get_local_card_sum_count();
        send_cmd[1] = cur_page;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);

        System.arraycopy(data, 0, send_cmd, key_check.length + phone.length + 2, data.length);

        return Communication.getSendData(CMD_DATA_MANAGER, SUB_CMD_SET_DATA, send_cmd);
    }

    /**
     * 删除指纹
     */
    static byte[] make_delete_fingerprints_cmd(byte[] key, byte[] phone) {
        // Reads the decimal ID strings in USERIDS and parses each one as a long; a non-numeric
        // entry throws. Payload layout: key check, phone, count byte, 4 bytes per ID. For example,
        // 3 IDs give 9 + 1 + 12 = 22 bytes. The count keeps only the low 8 bits of the list size.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        ArrayList<String> ids =
                ModelManager.getInstance().mBundle.getStringArrayList("com.synotor.sdk.ConstantsUtils.USERIDS");
        long[] cards = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            cards[i] = Long.parseLong(ids.get(i));
        }

        byte[] cards_array = getCardByteArray(cards);
        key_check = get_comm_key_check(key);
        send_cmd = new byte[key_check.length + phone.length + cards_array.length + 1];

        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);

        send_cmd[key_check.length + phone.length] = (byte) (ids.size() & 0xFF);

        System.arraycopy(cards_array, 0, send_cmd, key_check.length + phone.length + 1, cards_array.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_DELETE_FINGERPRINT, send_cmd);
    }

    /**
     * 设备注册指纹
     */
    static byte[] make_device_regist_fingerprint(byte[] key, byte[] phone) {
        // USERID from the bundle is parsed and packed into 4 bytes, which come first, ahead of the
        // key check and phone (13 bytes in total). A reply status of 56 keeps the session open for
        // further registration replies.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        long[] data = new long[1];
        data[0] = Long.parseLong(ModelManager.getInstance().mBundle.getString("com.synotor.sdk.ConstantsUtils.USERID"));
        byte[] user_array = getCardByteArray(data);

        key_check = get_comm_key_check(key);
        send_cmd = new byte[key_check.length + phone.length + user_array.length];
        System.arraycopy(user_array, 0, send_cmd, 0, user_array.length);
        System.arraycopy(key_check, 0, send_cmd, user_array.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, user_array.length + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_REGIST_FINGERPRINT_MODE, send_cmd);
    }

    /**
     * 连接eid设备
     */
    static byte[] make_connect_eid_device_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply does not go through
        // setOperateResult; it sets the EID connection flag to true on status 0 and to false
        // otherwise.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_CONNECT_EID_DEVICE, send_cmd);
    }

    /**
     * Same paging and layout as make_set_card_data_cmd, sent under SUB_CMD_DELETE_DATA. The reply
     * case requests page data[4] + 1 while more pages remain.
     */
    static byte[] make_delete_card_data_cmd(byte cur_page, byte[] key) {
        byte[] phone, send_cmd, key_check;

        SDKLog.debug("get_local_card_sum_count:" + get_local_card_sum_count());

        phone = Communication.phoneTobyteArray(DMEncryptionModel.getResIdentity(ModelManager.getInstance().mDevice.eKey, false));
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        byte[] data = get_local_card_data(cur_page);
        if (data == null)
            return null;

        send_cmd = new byte[key_check.length + phone.length + data.length + 2];
        send_cmd[0] = get_local_card_sum_count();
        send_cmd[1] = cur_page;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);
        System.arraycopy(data, 0, send_cmd, key_check.length + phone.length + 2, data.length);

        return Communication.getSendData(CMD_DATA_MANAGER, SUB_CMD_DELETE_DATA, send_cmd);
    }

    /**
     * Single-page delete of caller-supplied card bytes (up to 240). The layout matches
     * make_set_card_data_with_input.
     */
    static byte[] make_delete_card_data_with_input(byte[] data, byte[] key) {
        byte[] send_cmd, key_check;

        byte[] phone = Communication.phoneTobyteArray(ModelManager.getInstance().mBundle.getString("com.synotor.sdk.DeviceModel.DEV_FROM_PHONE"));

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (data == null) {
            SDKLog.error("card_data is null");
            return null;
        }
        if (data.length > 240) {
            SDKLog.error(String.format(Locale.CHINA, "card_data data so bigger length:%d", data.length));
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + data.length + 2];
        send_cmd[0] = 1;
        send_cmd[1] = 1;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);

        System.arraycopy(data, 0, send_cmd, key_check.length + phone.length + 2, data.length);

        return Communication.getSendData(CMD_DATA_MANAGER, SUB_CMD_DELETE_DATA, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. The reply status is passed to setOperateResult
     * unchanged.
     */
    static byte[] make_clear_nb_frequency_band_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_CLEAR_NB_FREQUENCY_BAND, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. A successful reply of at least 30 bytes is decoded
     * into radio measurements.
     */
    static byte[] make_get_nb_base_station_information_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NB_BASE_STATION_INFORMATION, send_cmd);
    }

    /*设置CPU卡密钥配置过程*/
    static byte[] make_cpu_card_secret_key_config_cmd(byte[] three_des_key, byte[] key, byte[] phone) {
        // The key bytes go first and may be any length up to 16, followed by the key check and
        // phone. For a 16-byte key the payload is 25 bytes.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (three_des_key == null || three_des_key.length > 16) {
            SDKLog.error("three_des_key is null or length > 16 ");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + three_des_key.length];
        System.arraycopy(three_des_key, 0, send_cmd, 0, three_des_key.length);

        System.arraycopy(key_check, 0, send_cmd, three_des_key.length, key_check.length);
        System.arraycopy(phone, 0, send_cmd, three_des_key.length + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_CONFIGURE_CPUCARD_SECRET_KEY, send_cmd);
    }

    /**
     * 设置 NB 平台参数
     */
    static byte[] make_set_nb_platform_config_cmd(byte[] unlink_pk, byte[] device_secret, byte[] key, byte[] phone) {
        // Each value is placed in a fixed 40-byte slot and padded with zeros: unlink_pk at offset
        // 0, device_secret at 40, key check at 80, phone at 84, 89 bytes in total. The matching
        // reply is decoded from the same two 40-byte slots, each cut at its first zero byte.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (unlink_pk == null || unlink_pk.length > 40) {
            SDKLog.error("unlink_pk is null or length > 40 ");
            return null;
        }
        if (device_secret == null || device_secret.length > 40) {
            SDKLog.error("unlink_pk is null or length > 40 ");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 40 + 40];
        System.arraycopy(unlink_pk, 0, send_cmd, 0, unlink_pk.length);
        System.arraycopy(device_secret, 0, send_cmd, 40, device_secret.length);

        System.arraycopy(key_check, 0, send_cmd, 80, key_check.length);
        System.arraycopy(phone, 0, send_cmd, 80 + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_NB_PLATFORM_PARAMETERS, send_cmd);
    }

    /**
     * 获取 NB 平台参数
     */
    static byte[] make_get_nb_platform_config_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply holds two 40-byte ASCII fields that
        // start at byte 3.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NB_PLATFORM_PARAMETERS, send_cmd);
    }

    /**
     * 设置卡类型验证方式
     */
    static byte[] make_set_card_type_verifition_method_cmd(byte card_type, byte method, byte[] key, byte[] phone) {
        // Payload layout: card_type, method, key check, phone, 11 bytes in total.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 2];
        send_cmd[0] = card_type;
        send_cmd[1] = method;
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_CARD_TYPE_VERIFITION_METHOD, send_cmd);
    }

    /**
     * 设置防拷贝开关
     */
    static byte[] make_swtich_prvernt_copy_cmd(boolean is_enabled, byte[] key, byte[] phone) {
        // Enabled is sent as 1 and disabled as 2, followed by the key check and phone (10 bytes in
        // total).
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 1];
        send_cmd[0] = (byte) (is_enabled ? 1 : 2);
        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SWTICH_PRVENT_COPY, send_cmd);
    }


    /**
     * The keep time is written before the power, which is the reverse of the parameter order. Only
     * the low 8 bits of each are sent. The payload is 11 bytes.
     */
    static byte[] make_beacon_keeptime_power_cmd(int beacon_power, int beacon_keep_times, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 2];
        send_cmd[0] = (byte) (beacon_keep_times & 0xFF);
        send_cmd[1] = (byte) (beacon_power & 0xFF);
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_BEACON_KEEPTIME_POWER, send_cmd);
    }


    /**
     * Same layout as the beacon variant: keep time, power, key check, phone. It is sent under the
     * non-beacon sub-command.
     */
    static byte[] make_nonbeacon_keeptime_power_cmd(int no_beacon_power, int no_beacon_keep_times, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 2];
        send_cmd[0] = (byte) (no_beacon_keep_times & 0xFF);
        send_cmd[1] = (byte) (no_beacon_power & 0xFF);
        System.arraycopy(key_check, 0, send_cmd, 2, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 2, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_NONBEACON_KEEPTIME_POWER, send_cmd);
    }

    /**
     * Payload layout: the low byte of reader_mode, then key check and phone, 10 bytes in total.
     */
    static byte[] make_dev_reader_mode_cmd(int reader_mode, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length + 1];
        send_cmd[0] = (byte) (reader_mode & 0xFF);
        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_DEV_READER_MODE, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. A successful reply shorter than 4 bytes leads to
     * no result being reported.
     */
    static byte[] make_get_reader_mode_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_DEV_READER_MODE, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. The reply gives the power in byte 3 and the keep
     * time in byte 4.
     */
    static byte[] make_get_beacon_keeptime_power_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_BEACON_KEEPTIME_POWER, send_cmd);
    }

    /**
     * Sends the 9-byte check-and-phone payload. The reply shares its parser with the beacon
     * variant.
     */
    static byte[] make_get_nonbeacon_keeptime_power_cmd(byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NONBEACON_KEEPTIME_POWER, send_cmd);
    }


    /**
     * 获取卡类型验证方式
     */
    static byte[] make_get_card_type_verifition_method_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply needs at least 5 bytes: the card
        // type in byte 3 and the method in byte 4.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_CARD_TYPE_VERIFITION_METHOD, send_cmd);
    }

    /**
     * 设置wiegan输出参数
     */
    static byte[] make_set_wigan_output_cmd(boolean use_card_number, boolean is_normal, byte[] key, byte[] phone) {
        // Six fixed bytes come before the key check. Byte 0 is 0 when the real card number is used
        // and 1 otherwise. Byte 1 is 1 for normal and 2 for the other order. Bytes 2-5 hold the
        // virtual card number or remain zero. The payload is 15 bytes in total.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 6];
        send_cmd[0] = (byte) (use_card_number ? 0 : 1);
        send_cmd[1] = (byte) (is_normal ? 1 : 2);

        if (!use_card_number) {
            // 4 byte virtual card number, then key check and phone
            long virtual_number = ModelManager.getInstance().mBundle.getLong("com.synotor.VIRTUAL_CARD_NUMBER");
            long[] tempdata = new long[1];
            tempdata[0] = virtual_number;
            byte[] data = getCardByteArray(tempdata);

            // getCardByteArray returns exactly 4 bytes here, so the key check lands at offset 6 in
            // both branches.
            System.arraycopy(data, 0, send_cmd, 2, data.length);
            System.arraycopy(key_check, 0, send_cmd, data.length + 2, key_check.length);
            System.arraycopy(phone, 0, send_cmd, data.length + key_check.length + 2, phone.length);

        } else {
            System.arraycopy(key_check, 0, send_cmd, 6, key_check.length);
            System.arraycopy(phone, 0, send_cmd, key_check.length + 6, phone.length);
        }
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_WIGAN_OUTPUT_PARAMETERS, send_cmd);
    }

    /**
     * 获取wiegan数据
     */
    static byte[] make_get_wigan_parameters_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply includes a 4-byte virtual card
        // number only when its mode byte is 1.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_WIGAN_PARAMETERS, send_cmd);
    }

    /**
     * 获取CPU卡密钥
     */
    static byte[] make_get_cpucard_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply must be at least 19 bytes to hold
        // the 16 key bytes.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_CPUCARD_SECRET_KEY, send_cmd);
    }

    /**
     * 升级使能
     */
    static byte[] make_upgrade_enable_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload under SUB_CMD_UPGRADE_ENABLE. The reply is
        // handled by the shared status-only case.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_UPGRADE_ENABLE, send_cmd);
    }

    /**
     * 获取运营商网络信息
     */
    static byte[] make_get_host_network_info_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. A successful reply must be longer than 0x33
        // bytes, or no result is reported.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_HOST_NETWORK_INFO, send_cmd);
    }

    /**
     * 获取设备信息
     */
    static byte[] make_get_host_device_info_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply is a fixed-offset record that runs
        // to byte 222.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_HOST_DEVICE_INFO, send_cmd);
    }


    /**
     * 获取apn信息
     */
    static byte[] make_get_host_apn_info_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply holds three 32-byte fields followed
        // by two 10-byte fields.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);
        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_HOST_APN, send_cmd);
    }


    /**
     * 获取常开使能
     */
    static byte[] make_get_normal_open_enable_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply gives the enable value in byte 3.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NORMAL_OPEN_ENABLE, send_cmd);
    }

    /**
     * 设置ibeacon模式
     */
    static byte[] make_set_ibeacon_cmd(byte state, byte[] key, byte[] phone) {
        // The state byte is at offset 0, the key check starts at offset 1 and the phone follows
        // it. The reply case reads a mode byte back.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);


        send_cmd = new byte[key_check.length + phone.length + 2];
        send_cmd[0] = state;

        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_IBEACON_MODE, send_cmd);
    }

    /**
     * 设置固定式常开常闭模式
     */
    static byte[] make_swtich_normally_open_closed_mode_cmd(boolean isNormallyOpenModel, byte[] key, byte[] phone) {
        // Normally-open mode is sent as 0 and normally-closed as 1, followed by the key check and
        // phone (10 bytes in total).
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 1];
        send_cmd[0] = (byte) (isNormallyOpenModel ? 0 : 1);
        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE, send_cmd);
    }

    /**
     * 设置常开使能
     */
    static byte[] make_normally_open_enable_cmd(int state, byte[] key, byte[] phone) {
        // Payload layout: the low 8 bits of state, then key check and phone, 10 bytes in total.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 1];
        send_cmd[0] = (byte) (state & 0xFF);
        System.arraycopy(key_check, 0, send_cmd, 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 1, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_NORMAL_OPEN_ENABLE, send_cmd);
    }

    /**
     * 获取固定式常开常闭模式
     */
    static byte[] make_get_normally_open_closed_mode_cmd(byte[] key, byte[] phone) {
        // Sends the 9-byte check-and-phone payload. The reply gives the mode in byte 3.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length];
        System.arraycopy(key_check, 0, send_cmd, 0, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_GET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE, send_cmd);
    }

    /**
     * Selects where resovle_dev_control_cmd sends its results: wifiComCallBack when true,
     * ControlDevice when false.
     */
    public static void setIsWifiConnect(boolean isWifiConnect) {
        ResolveUtils.isWifiConnect = isWifiConnect;
    }

    /**
     * Receives dev-control results while isWifiConnect is true. It must be set before such a reply
     * arrives, because it is called without a null check.
     */
    private static WifiComCallBack wifiComCallBack;

    public static void setWifiComCallBack(WifiComCallBack wifiComCallBack) {
        ResolveUtils.wifiComCallBack = wifiComCallBack;
    }


    /*********resovle command*********/
    static void resovle_dev_control_cmd(byte[] data) {
        // Handles CMD_DEV_CONTROL replies, where byte 1 is the sub-command and byte 2 the status.
        // A successful random reply is answered with the open-door frame. A successful open reply
        // may include the door status and, for operation 44, may continue with command 32.
        // Sub-commands not listed here are ignored and no result is reported.
        byte[] rand_data;
        byte command_unit, command_value;
        int found = 0;
        int mDoor_Status = 0;
        SDKLog.Assert(data != null);
        SDKLog.Assert(data.length >= 3);
        if (data == null || data.length < 3) {
            ControlDevice.setOperateResult(9, null);
            return;
        }

        command_unit = data[1];
        command_value = data[2];
        // Only during operation 44 does a fourth byte of 0x10 mark that command 32 should follow a
        // successful open.
        if (ControlDevice.getCurOperate() == 44) {
            if (data.length >= 4) {
                int index = data[3] & 0xFF;
                if (index == 0x10) {
                    found = 1;
                }
            }
        }
        // Byte 4 is read as the door status. It is added to the bundle only when it is non-zero.
        if (data.length >= 5) {
            mDoor_Status = data[4] & 0xFF;
        }

        switch (command_unit) {
            case SUB_CMD_GET_RAND:
                if (command_value == 0x00) {
                    // The challenge copied here starts at the status byte, so an 11-byte reply
                    // gives getRandom 9 bytes, the first being 0x00. The open-door frame built
                    // from it goes through send_ble_data, so a long frame is sent in pieces.
                    rand_data = new byte[data.length - 2];
                    System.arraycopy(data, 2, rand_data, 0, data.length - 2);
                    rand_data = getRandom(rand_data);
                    SDKLog.debug("rand_data: " + Communication.byteToHex(rand_data));
                    if (isWifiConnect) {
                        wifiComCallBack.onOpenCmdCallBack(command_value, send_ble_data(make_open_door_cmd(rand_data)));
                    } else {
                        ControlDevice.sendDataToBle(send_ble_data(make_open_door_cmd(rand_data)));
                    }
                } else {
                    if (isWifiConnect) {
                        wifiComCallBack.onOpenCmdCallBack(command_value, null);
                    } else {
                        ControlDevice.setOperateResult(command_value, null);
                    }
                }
                return;
            case SUB_CMD_OPEN_DOOR:
            case SUB_CMD_DIRECT_OPEN_DOOR:
                if (command_value == 0x00) {
                    if (isWifiConnect) {
                        wifiComCallBack.onRandomCmdCallBack(command_value, null);
                    } else {
                        Bundle bundle = new Bundle();
                        if (mDoor_Status != 0) {
                            bundle.putInt("com.synotor.sdk.DOOR_STATUS", mDoor_Status);
                        }

                        // When command 32 cannot be built (getSendCMD returns null), the open
                        // result is reported instead so the caller still finishes.
                        if (found == 1) {
                            byte[] start_send = SendCMDUtils.getSendCMD(32);
                            if (start_send != null) {
                                ControlDevice.sendDataToBle(start_send);
                            } else {
                                ControlDevice.setOperateResult(command_value, bundle);
                            }
                        } else {
                            ControlDevice.setOperateResult(command_value, bundle);
                        }
                    }
                } else {
                    if (isWifiConnect) {
                        wifiComCallBack.onRandomCmdCallBack(command_value, null);
                    } else {
                        ControlDevice.setOperateResult(command_value, null);
                    }
                }
                return;
        }

    }

    /**
     * ssid and pwd must each be under 20 bytes. Each goes in a zero-padded 20-byte slot after the
     * two mode arrays, so it always ends with at least one zero byte. The key check sits 40 bytes
     * after the mode arrays and the phone follows it.
     */
    static byte[] make_wifi_config_cmd(byte[] useMode, byte[] manageMode, byte[] ssid, byte[] pwd, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (ssid == null || ssid.length >= 20 ||
                pwd == null || pwd.length >= 20) {
            SDKLog.error("apPwd/apName is null or length >=  20");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + useMode.length + manageMode.length + 40];
        System.arraycopy(useMode, 0, send_cmd, 0, useMode.length);
        System.arraycopy(manageMode, 0, send_cmd, useMode.length, manageMode.length);
        System.arraycopy(ssid, 0, send_cmd, useMode.length + manageMode.length, ssid.length);
        System.arraycopy(pwd, 0, send_cmd, useMode.length + manageMode.length + 20, pwd.length);
        System.arraycopy(key_check, 0, send_cmd, useMode.length + manageMode.length + 40, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + useMode.length + manageMode.length + 40, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_WIFI_CONFIG, send_cmd);
    }


    /**
     * The AP name and password may each be up to 32 bytes, placed in zero-padded 32-byte slots.
     * The key check is at offset 64 and the phone at 68, making 73 bytes in total.
     */
    static byte[] make_host_wifi_config_cmd(byte[] apName, byte[] pwd, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (apName == null || apName.length > 32
                || pwd == null || pwd.length > 32) {
            SDKLog.error("apPwd/apName is null or length >=  20");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 32 + 32];
        System.arraycopy(apName, 0, send_cmd, 0, apName.length);
        System.arraycopy(pwd, 0, send_cmd, 32, pwd.length);
        System.arraycopy(key_check, 0, send_cmd, 64, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 64, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_HOST_WIFI, send_cmd);
    }

    /**
     * Three zero-padded 32-byte slots for APN, user and password, then the key check at offset 96
     * and the phone at 100, making 105 bytes in total.
     */
    static byte[] make_apn_config_cmd(byte[] apn, byte[] user, byte[] pwd, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (apn == null || apn.length > 32
                || user == null || user.length > 32
                || pwd == null || pwd.length > 32) {
            SDKLog.error("apPwd/apName is null or length >=  32");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 32 + 32 + 32];
        System.arraycopy(apn, 0, send_cmd, 0, apn.length);
        System.arraycopy(user, 0, send_cmd, 32, user.length);
        System.arraycopy(pwd, 0, send_cmd, 64, pwd.length);
        System.arraycopy(key_check, 0, send_cmd, 96, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 96, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_APN, send_cmd);
    }


    /**
     * APN, user and password take 32-byte slots. mnc and mcc take 10-byte slots at offsets 96 and
     * 106 and must each be at most 10 bytes. The key check is at 116 and the phone at 120, making
     * 125 bytes in total.
     */
    static byte[] make_host_apn_config_cmd(byte[] apn, byte[] user, byte[] pwd, byte[] mnc, byte[] mcc, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (apn == null || apn.length > 32
                || user == null || user.length > 32
                || pwd == null || pwd.length > 32) {
            SDKLog.error("apPwd/apName is null or length >=  32");
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + 32 + 32 + 32 + 10 + 10];
        System.arraycopy(apn, 0, send_cmd, 0, apn.length);

        System.arraycopy(user, 0, send_cmd, 32, user.length);
        System.arraycopy(pwd, 0, send_cmd, 64, pwd.length);

        System.arraycopy(mnc, 0, send_cmd, 96, mnc.length);
        System.arraycopy(mcc, 0, send_cmd, 96 + 10, mcc.length);

        System.arraycopy(key_check, 0, send_cmd, 96 + 10 + 10, key_check.length);
        System.arraycopy(phone, 0, send_cmd, key_check.length + 96 + 10 + 10, phone.length);
        SDKLog.debug("update:" + Communication.byteToHex(send_cmd));
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_HOST_APN, send_cmd);
    }

    /**
     * 升级
     */
    static byte[] make_http_upgrade_cmd(String http, byte[] key, byte[] phone) {
        // The URL is encoded as ASCII, and its length is sent in one byte that keeps only the low
        // 8 bits. A 40-character URL gives 1 + 40 + 4 + 5 = 50 bytes. If encoding fails, url stays
        // empty and the command is still built.
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (http == null || http.length() == 0) {
            SDKLog.error("http_url is null or length = 0");
            return null;
        }
        byte[] url = new byte[0];
        try {
            url = http.getBytes("ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + 1 + phone.length + url.length];
        send_cmd[0] = (byte) (url.length & 0xFF);
        System.arraycopy(url, 0, send_cmd, 1, url.length);
        System.arraycopy(key_check, 0, send_cmd, url.length + 1, key_check.length);
        System.arraycopy(phone, 0, send_cmd, url.length + 1 + key_check.length, phone.length);

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_HTTP_UPGRADE, send_cmd);
    }


    /**
     * Layout: static_ip, server_port, key check, phone, with field lengths set by the caller. Only
     * phone is validated.
     */
    static byte[] make_server_ip_config_cmd(byte[] static_ip, byte[] server_port, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }

        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + static_ip.length + server_port.length];
        System.arraycopy(static_ip, 0, send_cmd, 0, static_ip.length);
        System.arraycopy(server_port, 0, send_cmd, static_ip.length, server_port.length);
        System.arraycopy(key_check, 0, send_cmd, static_ip.length + server_port.length, key_check.length);

        System.arraycopy(phone, 0, send_cmd, key_check.length + static_ip.length + server_port.length, phone.length);
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_SERVER_IP, send_cmd);
    }

    /**
     * The caller's nb_settings bytes go first unchanged, followed by the key check and phone.
     */
    static byte[] make_nbnetwork_setting_config_cmd(byte[] nb_settings, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;
        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        key_check = get_comm_key_check(key);

        send_cmd = new byte[key_check.length + phone.length + nb_settings.length];
        System.arraycopy(nb_settings, 0, send_cmd, 0, nb_settings.length);
        System.arraycopy(key_check, 0, send_cmd, nb_settings.length, key_check.length);

        System.arraycopy(phone, 0, send_cmd, key_check.length + nb_settings.length, phone.length);
        SDKLog.debug("update:" + Communication.byteToHex(send_cmd));
        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_NBNETWORK_SETTING, send_cmd);
    }

    /**
     * With dhcp equal to 1, the payload is dhcp, ip, mask, gateway, dns, key check and phone. For
     * any other dhcp value, the dhcp byte is followed by 16 zero bytes, then the check and phone.
     * With 4-byte addresses both forms are 26 bytes long.
     */
    static byte[] make_static_ip_config_cmd(byte dhcp, byte[] static_ip, byte[] mask, byte[] gateway, byte[] dns, byte[] key, byte[] phone) {
        byte[] send_cmd, key_check;

        if (phone == null || phone.length != 5) {
            SDKLog.error("send_phone is null or length != 5");
            return null;
        }
        if (dhcp == 0x01) {
            if (static_ip == null || mask.length >= 7
                    || gateway == null || dns.length >= 7
                    || dhcp > 0x01) {
                SDKLog.error("dhcp is null or length >=  7");
                return null;
            }

            key_check = get_comm_key_check(key);

            send_cmd = new byte[key_check.length + phone.length
                    + static_ip.length + mask.length + gateway.length + dns.length + 1];
            send_cmd[0] = dhcp;
            System.arraycopy(static_ip, 0, send_cmd, 1, static_ip.length);
            System.arraycopy(mask, 0, send_cmd, 1 + static_ip.length, mask.length);
            System.arraycopy(gateway, 0, send_cmd, 1 + static_ip.length + mask.length, gateway.length);
            System.arraycopy(dns, 0, send_cmd, 1 + static_ip.length + mask.length + gateway.length, dns.length);
            System.arraycopy(key_check, 0, send_cmd, 1 + static_ip.length + mask.length + gateway.length + dns.length, key_check.length);
            System.arraycopy(phone, 0, send_cmd, 1 + static_ip.length + mask.length + gateway.length + dns.length + key_check.length, phone.length);
        } else {
            key_check = get_comm_key_check(key);

            send_cmd = new byte[key_check.length + phone.length + 17];
            send_cmd[0] = dhcp;
            System.arraycopy(key_check, 0, send_cmd, 17, key_check.length);
            System.arraycopy(phone, 0, send_cmd, key_check.length + 17, phone.length);
        }

        return Communication.getSendData(CMD_PARAM_CFG, SUB_CMD_SET_STATIC_IP, send_cmd);
    }


    /**
     * Runs delayed follow-up commands on the main thread. A DELAY_DISCONNECT round sends command
     * 42 after one second and then, one second later, a follow-up chosen by the current operation.
     * The fingerprint message sends command 53.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_DISCONNECT:
                    // On the first run delayCount is 0, so command 42 is sent and the message is
                    // posted again. On the second run the round ends and the operation-specific
                    // command is sent.
                    if (delayCount < 1) {
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(42));
                        delayCount++;
                        this.sendEmptyMessageDelayed(DELAY_DISCONNECT, 1000);
                    } else {
                        delayCount = 0;
                        // Operation 41 (the clean-card flow) continues with command 15. Operations
                        // 43 and 26 continue with command 26 when it can be built. Any other
                        // operation gets no follow-up.
                        if (ControlDevice.getCurOperate() == 41) {
                            ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(15));
                        } else if (ControlDevice.getCurOperate() == 43 ||
                                ControlDevice.getCurOperate() == 26) {
                            byte[] start_send = SendCMDUtils.getSendCMD(26);
                            if (start_send != null) {
                                SDKLog.debug("sendFingers: " + Communication.byteToHex(start_send));
                                ControlDevice.sendDataToBle(start_send);
                            }
                        }
                    }


                    break;
                // Each posting sends command 53 once. The SUB_GET_FINGERPRINTS_RESULT reply
                // reposts it while the status stays 0x3E.
                case DELAY_DISCONNECT_DEVICE_FINGERPRINT:
                    ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(53));
                    break;
            }
        }

    };

    /**
     * Handles CMD_DEV_MANAGER replies. A successful add-device reply of at least 25 bytes is read
     * as follows: byte 3 privilege, bytes 4-19 device key, byte 20 device type, bytes 21-23 admin
     * password, byte 24 supported-function flags. The admin password is added to the bundle only
     * for PRI_SUPER.
     */
    static void resovle_dev_manger_cmd(byte[] data) {
        byte command_unit, command_value;
        SDKLog.Assert(data != null);
        SDKLog.Assert(data.length >= 3);
        if (data == null || data.length < 3) {
            ControlDevice.setOperateResult(50, null);
            return;
        }

        command_unit = data[1];
        command_value = data[2];
        switch (command_unit) {
            case SUB_CMD_ADD_DEV: {
                if (command_value != 0x00) {
                    ControlDevice.setOperateResult(command_value, null);
                    return;
                }
                if (data.length < 25) {
                    SDKLog.debug(String.format(Locale.CHINA, "data.length %d", data.length));
                    ControlDevice.setOperateResult(50, null);
                    return;
                }
                pri = data[3];
                byte[] device_key = new byte[16];
                System.arraycopy(data, 4, device_key, 0, 16);
                byte dev_type = data[20];
                int admin_pwd = 0;
                // The three bytes are combined big-endian into a 24-bit value. For example, 01 E2
                // 40 gives 123456. The mask keeps the sum within 24 bits.
                for (int i = 0; i < 3; i++) {
                    int tmp = data[i + 21] & 0xFF;
                    admin_pwd = 0xFFFFFF & ((tmp << (2 - i) * 8) + admin_pwd);
                }
                // dev_type and support are signed bytes, so values of 0x80 and above are stored in
                // the bundle as negative ints.
                byte support = data[24];
                SDKLog.debug("pri:" + pri + "support: " + (int) support);
                Bundle bundle = new Bundle();
                if (pri == PRI_SUPER) {
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.DEVICE_MANAGER_PWD", admin_pwd);
                }
                bundle.putInt("com.synotor.sdk.ConstantsUtils.DEV_TYPE", dev_type);
                bundle.putInt("com.synotor.sdk.ConstantsUtils.PRIVILEGE", pri);
                bundle.putInt("com.synotor.sdk.ConstantsUtils.DEV_SUPPORT_FUN", support);
                bundle.putString("com.synotor.sdk.DeviceModel.DEVICE_KEY", Communication.byteToHexString(device_key, 16));
                ControlDevice.setOperateResult(0, bundle);
            }
            break;
            case SUB_CMD_ENABLE_REG:
            case SUB_CMD_DISABLE_REG:
                if (command_value == 0x00) {
                    ControlDevice.setOperateResult(0, null);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
        }
    }

    /**
     * Handles CMD_PARAM_CFG replies, where byte 1 is the sub-command and byte 2 the status. Some
     * cases only report the status. Others decode fields into a Bundle, add to config_bundle, or
     * send the next paged request and refresh the timeout. Sub-commands not listed are reported as
     * 54.
     */
    static void resovle_param_cfg_cmd(byte[] data) {
        byte command_unit, command_value;
        Bundle bundle;
        SDKLog.Assert(data != null);
        SDKLog.Assert(data.length >= 3);
        if (data == null || data.length < 3) {
            ControlDevice.setOperateResult(9, null);
            return;
        }

        command_unit = data[1];
        command_value = data[2];
        switch (command_unit) {
            case SUB_CMD_DELAY_DISCONNECT:
                break;
            case SUB_CMD_SYNC_TIME:
                if (command_value == 0x00) {
                    ControlDevice.setOperateResult(0, null);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_MODIFY_PWD:
            // These replies carry no data. Success returns a copy of ModelManager's bundle, so the
            // caller gets the values it already set.
            case SUB_CMD_UPDATE_CONFIG:
                if (command_value == 0x00) {
                    Bundle mBundle = ModelManager.getInstance().mBundle;
                    ControlDevice.setOperateResult(0, new Bundle(mBundle));
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_ENTER_ADD_CARD_REG:
            case SUB_CMD_DEL_RECORDS:
            case SUB_CMD_EXIT_CARD_REG:
            case SUB_CMD_CONFIG_INIT:
            case SUB_CMD_DATA_INIT:
            case SUB_CMD_ENTER_DEL_CARD_REG:
            case SUB_CMD_EXIT_DEL_CARD_REG:
            case SUB_CMD_WIFI_CONFIG:
            case SUB_CMD_SET_HOST_WIFI:
            case SUB_CMD_UPGRADE_ENABLE:
            case SUB_CMD_SET_HOST_APN:
            case SUB_CMD_SET_HOST_COMM_TYPE:
            case SUB_CMD_SET_NORMAL_OPEN_ENABLE:
            case SUB_CMD_SET_NONBEACON_KEEPTIME_POWER:
            case SUB_CMD_SET_BEACON_KEEPTIME_POWER:
            case SUB_CMD_SET_TMP_DEV_KEY:
            case SUB_CMD_REBOOT_DEVICE:
            case SUB_CMD_SET_STATIC_IP:
            case SUB_CMD_SET_SERVER_IP:
            case SUB_CMD_DELETE_FINGERPRINT:
            case SUB_CMD_NBNETWORK_SETTING:
            case SUB_CMD_NB_CONNEC_PWD:
            case SUB_CMD_SWIPE_ADD_MODE:
            case SUB_CMD_SET_APN:
                if (command_value == 0x00) {
                    ControlDevice.setOperateResult(0, null);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_CONFIG:
                if (command_value == 0x00) {
                    // The base layout is 13 bytes: wiegand, open delay, two card-count bytes,
                    // version, control, two max-container bytes and two phone-count bytes. Each
                    // 16-bit count is big-endian, so 01 F4 reads as 500.
                    if (data.length < 13) {
                        SDKLog.error(String.format(Locale.CHINA, "SUB_CMD_GET_CONFIG error length:%d", data.length));
                        ControlDevice.setOperateResult(9, null);
                        return;
                    }
                    int wiegand, open_delay, control, reg_cards_nums, dev_version, max_container, reg_phone_nums;
                    wiegand = data[3];
                    open_delay = data[4];
                    reg_cards_nums = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
                    dev_version = data[7] & 0xFF;
                    control = data[8];
                    max_container = ((data[9] & 0xFF) << 8) | (data[10] & 0xFF);
                    reg_phone_nums = ((data[11] & 0xFF) << 8) | (data[12] & 0xFF);

                    bundle = new Bundle();
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.WIEGAND", wiegand);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.OPEN_DELAY", open_delay);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.CONTROL", control);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.REG_CARDS_NUMS", reg_cards_nums);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.DEV_VERSION", dev_version);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.REG_PHONE_NUMS", reg_phone_nums);
                    bundle.putInt("com.synotor.sdk.ConstantsUtils.MAX_CONTAINER", max_container);

                    // From 22 bytes on, the reply also carries: byte 13 door number, byte 14
                    // Mifare section, bytes 15-20 the sector password (passed through
                    // decryptionSectorPwd), byte 21 device type.
                    if (data.length >= 22) {
                        int device_door_no = data[13] & 0xFF;
                        int mifare_section = data[14] & 0xFF;
                        byte[] sectoer_pwd = new byte[6];
                        System.arraycopy(data, 15, sectoer_pwd, 0, 6);
                        String tmp_dev_key = decryptionSectorPwd(Communication.byteToHexString(sectoer_pwd, 6));
                        int dev_type = data[21];
                        bundle.putInt("com.synotor.sdk.ConstantsUtils.DEVICE_DOOR_NO", device_door_no);
                        bundle.putInt("com.synotor.sdk.ConstantsUtils.MIFARE_SECTION", mifare_section);
                        bundle.putString("com.synotor.sdk.ConstantsUtils.TMP_DEV_KEY", tmp_dev_key);
                        bundle.putInt("com.synotor.sdk.ConstantsUtils.DEV_TYPE", dev_type);
                    }
                    // From 75 bytes on, the reply also carries: a 4-byte server IP shown as dotted
                    // unsigned decimals, a big-endian port at 26-27 (1F 90 reads as 8080), 20-byte
                    // SSID and password slots, a function-flag byte at 68, and six time bytes.
                    if (data.length >= 75) {
                        String mServerIP = "";
                        for (int i = 0; i < 4; i++) {
                            mServerIP += (data[i + 22] & 0xFF);
                            if (i < 3) {
                                mServerIP += ".";
                            }
                        }
                        int server_port = ((data[26] & 0xFF) << 8) + (data[27] & 0xFF);
                        byte[] ssid = new byte[20];
                        byte[] ssid_pwd = new byte[20];
                        System.arraycopy(data, 28, ssid, 0, 20);
                        System.arraycopy(data, 28 + 20, ssid_pwd, 0, 20);

                        String mSSID = "";
                        String mPWD = "";
                        boolean isNullSSID = false;
                        boolean isNullPwd = false;
                        int mSSIDLen = 0;
                        int mPwdLen = 0;
                        // A field counts as present when any of its bytes is not 0xFF. The string
                        // length is the index of the first zero byte found while the length is
                        // still 0. For example, "abc" followed by zeros decodes as "abc".
                        for (int i = 0; i < 20; i++) {
                            if ((ssid[i] & 0xFF) != 0xFF) {
                                isNullSSID = true;
                            }
                            if (mSSIDLen == 0 && (ssid[i] & 0xFF) == 0x00) {
                                mSSIDLen = i;
                            }
                            if ((ssid_pwd[i] & 0xFF) != 0xFF) {
                                isNullPwd = true;
                            }
                            if (mPwdLen == 0 && (ssid_pwd[i] & 0xFF) == 0x00) {
                                mPwdLen = i;
                            }
                        }
                        if (isNullSSID) {
                            try {
                                mSSID = new String(ssid, 0, mSSIDLen, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isNullPwd) {
                            try {
                                mPWD = new String(ssid_pwd, 0, mPwdLen, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // Time bytes 69-74 give the year as 2000 plus the first byte, then month,
                        // day, hour, minute and second. They are joined as yyyyMMddHHmmss, with
                        // each part after the year padded to two digits.
                        int function = (data[68] & 0xFF);
                        int year = 2000 + (data[69] & 0xFF);
                        int month = (data[70] & 0xFF);
                        int day = (data[71] & 0xFF);
                        int hour = (data[72] & 0xFF);
                        int min = (data[73] & 0xFF);
                        int sec = (data[74] & 0xFF);
                        String dev_time = "" + year + "" + String.format("%02d", month) + "" + String.format("%02d", day) + "" + String.format("%02d", hour) + "" + String.format("%02d", min) + "" + String.format("%02d", sec);
                        bundle.putString("com.synotor.sdk.ConstantsUtils.SERVER_IP", mServerIP);
                        bundle.putInt("com.synotor.sdk.ConstantsUtils.SERVER_PORT", server_port);
                        bundle.putString("com.synotor.sdk.ConstantsUtils.WIFI_NAME", mSSID);
                        bundle.putString("com.synotor.sdk.ConstantsUtils.WIFI_PWD", mPWD);
                        bundle.putInt("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION", function);
                        bundle.putString("com.synotor.sdk.ConstantsUtils.DEVICE_DATE", dev_time);
                        Log.e("update:", "function:" + function);
                    }

                    // Flag 0x20 holds the bundle in config_bundle and sends command 31. Otherwise
                    // flag 0x10 holds it and sends command 40. Otherwise the result is reported
                    // now. The electricity and NB-setting reply cases later add their fields and
                    // report config_bundle.
                    if (bundle.containsKey("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") && (bundle.getInt("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") & 0x20) == 0x20) {
                        config_bundle = bundle;
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(31));
                    } else if (bundle.containsKey("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") && (bundle.getInt("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") & 0x10) == 0x10) {
                        config_bundle = bundle;
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(40));
                    } else {
                        ControlDevice.setOperateResult(0, bundle);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CME_CLEAN_CARD_DATA:
                // During operation 41 any status starts a DELAY_DISCONNECT round and returns. Only
                // in other operations is the status reported.
                if (ControlDevice.getCurOperate() == 41) {
                    delayCount = 0;
                    ControlDevice.refreshTimer();
                    mHandler.sendEmptyMessageDelayed(DELAY_DISCONNECT, 1000);
                    return;
                }
                if (command_value == 0x00) {
                    ControlDevice.setOperateResult(0, null);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_CARDNUMBERS:
                if (command_value == 0x00) {
                    // A page is used only when the reply is at least 10 bytes and byte 5 does not
                    // exceed the length minus 2. Bytes 3-4 must be 0x11 0x88. A 0x31 0x99 marker
                    // reports result 14, and any other marker is dropped without a result.
                    if (data.length >= 10 && (data.length - 2) >= (data[5] & 0xFF)) {
                        if (!((data[3] & 0xFF) == 0x11 && (data[4] & 0xFF) == 0x88)) {
                            if ((data[3] & 0xFF) == 0x31 && (data[4] & 0xFF) == 0x99) {
                                ControlDevice.setOperateResult(14, null);
                            }
                            return;
                        }
                        // Byte 5 minus 8 is the card data length, which must be a positive
                        // multiple of 4.
                        int invalid_num = (data[5] & 0xFF) - 8;
                        if (invalid_num <= 0 || invalid_num % 4 != 0) {
                            ControlDevice.setOperateResult(15, null);
                            return;
                        }

                        ArrayList<String> mCards = new ArrayList<>();
                        for (int i = 0; i < invalid_num / 4; i++) {
                            long card_id = 0;
                            // Each card is 4 little-endian bytes starting at offset 10. For
                            // example, 78 56 34 12 gives 0x12345678, shown as "0305419896".
                            for (int j = 1; j < 5; j++) {
                                card_id <<= 8;
                                card_id += data[(1 + i) * 4 + 10 - j] & 0xFF;
                            }
                            mCards.add(String.format("%010d", card_id));
                        }
                        CardnumbersCache.addCardnumbers(mCards);
                        //record curpage psize all_record_num
                        byte[] curPageByte, allPageByte;
                        curPageByte = new byte[2];
                        allPageByte = new byte[2];
                        // Bytes 6-7 and 8-9 are read big-endian. When they are equal, this is the
                        // last page and the whole list is reported. Otherwise command 24 asks for
                        // the next page.
                        System.arraycopy(data, 6, curPageByte, 0, 2);
                        System.arraycopy(data, 8, allPageByte, 0, 2);
                        CardnumbersCache.setCurAllCardnumbers(getIntFromBytes(allPageByte, 2));
                        if (getIntFromBytes(curPageByte, 2) == getIntFromBytes(allPageByte, 2)) {
                            ControlDevice.setReadCardOnProgress(CardnumbersCache.getCurAddedNumbers(), CardnumbersCache.getCurAllCardnumbers());
                            ControlDevice.setReadCardOnResult(0, CardnumbersCache.getCurAllCardnumbers(), CardnumbersCache.getCardnumbers());
                        } else {
                            ControlDevice.setReadCardOnProgress(CardnumbersCache.getCurAddedNumbers(), CardnumbersCache.getCurAllCardnumbers());
                            ControlDevice.refreshTimer();
                            ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(24));
                        }
                    } else {
                        ControlDevice.setOperateResult(9, null);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_RECORDS:
            case SUB_CMD_GET_RECENT_RECORDS:
                if (command_value == 0x00) {
                    // The length check and marker rules are the same as for card pages, but the
                    // codes differ: 0x31 0x99 reports 17, a bad data length reports 16, and other
                    // markers are only logged.
                    if (data.length >= 10 && (data.length - 2) >= (data[5] & 0xFF)) {
                        if (!((data[3] & 0xFF) == 0x11 && (data[4] & 0xFF) == 0x88)) {
                            if ((data[3] & 0xFF) == 0x31 && (data[4] & 0xFF) == 0x99) {
                                ControlDevice.setOperateResult(17, null);
                            } else {
                                Log.e("recordresult", "get record error");
                            }
                            return;
                        }

                        int invalid_num = (data[5] & 0xFF) - 8;
                        if (invalid_num <= 0 || invalid_num % 16 != 0) {
                            ControlDevice.setOperateResult(16, null);
                            return;
                        }

                        ArrayList<Map> mRecords = new ArrayList<>();
                        byte input_flag;
                        int next_device_flag, type;
                        long date_tmp;

                        // each record takes 16 bytes
                        for (int i = 0; i < invalid_num / 16; i++) {
                            // Each record is 16 bytes starting at offset 10 (base b): b and b+1
                            // serial number (big-endian), b+2 flags, b+3 to b+11 identity bytes,
                            // b+12 to b+15 timestamp. Records whose serial number is a multiple of
                            // 256 are skipped.
                            int serial_num = ((data[i * 16 + 10] & 0xFF) << 8) + (data[i * 16 + 11] & 0xFF);
                            if (serial_num % 256 == 0) {
                                continue;
                            }
                            // The low 7 bits of the flag byte give the record type and the top bit
                            // gives the result. For example, 0x82 is type 2 with result 1.
                            input_flag = data[i * 16 + 12];
                            type = input_flag & 0x7f;
                            next_device_flag = (input_flag & 0xFF) >> 7;
                            String cardno = "";
                            String userIdentity = "";
                            String password = "";
                            String floor_permisssions = "";
                            LibDevModel mDevice = ModelManager.getInstance().mDevice;

                            // For devType 3 or keyType 3, all 8 bytes from b+3 are read big-endian
                            // and padded to 10 digits, ignoring the type.
                            if (mDevice != null && (mDevice.devType == 3 || mDevice.keyType == 3)) {
                                long id = 0;
                                for (int k = 0; k < 8; k++) {
                                    id <<= 8;
                                    id += data[13 + i * 16 + k] & 0xFF;
                                }

                                floor_permisssions = String.format("%010d", id);
                            } else {
                                switch (type) {
                                    case 2:
                                    case 6:
                                    case 7: {
                                        long id = 0;
                                        // Types 2, 6 and 7 read a card number from b+8 to b+11,
                                        // little-endian. Type 3 reads the same bytes as a password
                                        // padded to 8 digits.
                                        for (int j = 5; j < 9; j++) {
                                            id <<= 8;
                                            id += data[(i + 1) * 16 + 10 - j] & 0xFF;
                                        }
                                        cardno = String.format("%010d", id);
                                        break;
                                    }
                                    case 3: {
                                        long pwd = 0;
                                        for (int j = 5; j < 9; j++) {
                                            pwd <<= 8;
                                            pwd += data[(i + 1) * 16 + 10 - j] & 0xFF;
                                        }
                                        password = String.format("%08d", pwd);
                                        break;
                                    }
                                    case 1:
                                        // Type 1 gives a 4-byte big-endian card number at b+3 when
                                        // bytes b+7 and b+11 are both zero. If only b+11 is zero,
                                        // it gives a 5-byte user identity padded to 11 digits.
                                        // Otherwise both fields stay empty.
                                        if ((data[i * 16 + 17] & 0xFF) == 0x00 && (data[i * 16 + 21] & 0xFF) == 0x00) {  //card  id
                                            long cad_id_tmp = 0;
                                            for (int j = 0; j < 4; j++) {
                                                cad_id_tmp <<= 8;
                                                cad_id_tmp += data[i * 16 + 13 + j] & 0xFF;
                                            }
                                            cardno = String.format("%010d", cad_id_tmp);
                                        } else if ((data[i * 16 + 21] & 0xFF) == 0x00) {  //user_id
                                            long user_id_tmp = 0;
                                            for (int j = 0; j < 5; j++) {
                                                user_id_tmp <<= 8;
                                                user_id_tmp += data[i * 16 + 13 + j] & 0xFF;
                                            }
                                            userIdentity = String.format("%011d", user_id_tmp);
                                        }
                                        break;
                                }
                            }

                            // The timestamp is the little-endian 32-bit value at b+12. From the
                            // top down its bit fields are: year offset from bit 26, 4-bit month
                            // from bit 22, 5-bit day from 17, 5-bit hour from 12, 6-bit minute
                            // from 6, 6-bit second from 0.
                            date_tmp = 0;
                            for (int k = 0; k < 4; k++) {
                                date_tmp += (long) ((data[i * 16 + 10 + 12 + k] & 0xFF) << (k * 8));
                            }

                            Map map = new HashMap();
                            map.put("serialNumber", serial_num);
                            map.put("date", "" + (2000 + (int) (date_tmp >> 26)) + "" + String.format("%02d", (int) (date_tmp >> 22 & 0XF)) + "" + String.format("%02d", (int) (date_tmp >> 17 & 0X1F)) + "" + String.format("%02d", (int) (date_tmp >> 12 & 0X1F)) + "" + String.format("%02d", (int) (date_tmp >> 6 & 0X3F)) + "" + String.format("%02d", (int) (date_tmp & 0X3F)));
                            map.put("type", type);
                            map.put("result", next_device_flag);
                            map.put("cardno", cardno);
                            map.put("userIdentity", userIdentity);
                            map.put("password", password);
                            map.put("floorPermissions", floor_permisssions);

                            mRecords.add(map);
                        }
                        OpenDoorRecordCache.addRecords(mRecords);

                        byte[] curPageByte, allPageByte;
                        curPageByte = new byte[2];
                        allPageByte = new byte[2];
                        System.arraycopy(data, 6, curPageByte, 0, 2);
                        System.arraycopy(data, 8, allPageByte, 0, 2);
                        OpenDoorRecordCache.setCurAllRecords(getIntFromBytes(allPageByte, 2));
                        if (getIntFromBytes(curPageByte, 2) == getIntFromBytes(allPageByte, 2)) {
                            ControlDevice.setReadRecordOnProgress(OpenDoorRecordCache.getCurAddedRecords(), OpenDoorRecordCache.getCurAllRecords());
                            ControlDevice.setReadRecordOnResult(0, OpenDoorRecordCache.getCurAllRecords(), OpenDoorRecordCache.getRecords());
                            return;
                        }
                        ControlDevice.setReadRecordOnProgress(OpenDoorRecordCache.getCurAddedRecords(), OpenDoorRecordCache.getCurAllRecords());
                        ControlDevice.refreshTimer();
                        // For recent records, RECORD_READCOUNT limits how many more pages are
                        // requested. A value above 1 is decremented and command 32 is sent. A
                        // value of -1 keeps requesting without limit. 0 or 1 reports the records
                        // gathered so far. Full record reads continue with command 25.
                        if (command_unit == SUB_CMD_GET_RECENT_RECORDS) {
                            Bundle mBundle = ModelManager.getInstance().mBundle;
                            int getCount = mBundle.getInt("com.synotor.sdk.ConstantsUtils.RECORD_READCOUNT");
                            if (getCount > 1) {
                                mBundle.putInt("com.synotor.sdk.ConstantsUtils.RECORD_READCOUNT", getCount - 1);
                                ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(32));
                                return;
                            }
                            if (getCount == -1) {
                                ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(32));
                                return;
                            }
                            ControlDevice.setReadRecordOnProgress(OpenDoorRecordCache.getCurAddedRecords(), OpenDoorRecordCache.getCurAllRecords());
                            ControlDevice.setReadRecordOnResult(0, OpenDoorRecordCache.getCurAllRecords(), OpenDoorRecordCache.getRecords());
                            return;
                        }
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(25));
                    } else {
                        ControlDevice.setOperateResult(9, null);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_ELECTRICITY:
                if (command_value == 0x00) {
                    // The battery byte is added to config_bundle when one is pending, so the
                    // result extends an earlier config read. With flag 0x10 it continues with
                    // command 40 and keeps the bundle. Otherwise it reports and clears the bundle.
                    bundle = config_bundle;
                    if (bundle == null)
                        bundle = new Bundle();
                    if (data.length >= 4) {
                        bundle.putInt("com.synotor.sdk.DEVICE_ELECTRICITY", data[3] & 0xFF);
                    }

                    if (bundle.containsKey("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") &&
                            (bundle.getInt("com.synotor.sdk.ConstantsUtils.DEVICE_CONFIG_FUNCTION") & 0x10) == 0x10) {
                        config_bundle = bundle;
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(40));
                        return;
                    }

                    ControlDevice.setOperateResult(0, bundle);
                    config_bundle = null;
                } else {
                    // On failure, a pending config bundle is still reported as success, so the
                    // earlier config data is not lost. The status is reported only when no bundle
                    // is pending.
                    bundle = config_bundle;
                    if (bundle != null) {
                        ControlDevice.setOperateResult(0, bundle);
                    } else {
                        ControlDevice.setOperateResult(command_value, null);
                    }
                    config_bundle = null;
                }
                break;
            case SUB_CMD_SYNC_FINGERPRINTS: {
                if (command_value == 0x00) {
                    // Marks that the next fingerprint record may be sent and asks for command 26.
                    // If that command cannot be built, nothing is sent from here. A failure status
                    // ends the sync and reports the count synced so far.
                    DMFingerprintManager.setIsNext(true);
                    ControlDevice.refreshTimer();
                    byte[] start_send = SendCMDUtils.getSendCMD(26);
                    if (start_send != null) {
                        SDKLog.debug("sendFingers: " + Communication.byteToHex(start_send));
                        ControlDevice.sendDataToBle(start_send);
                    }
                } else {
                    ControlDevice.setSyncFingerprintOnResult(command_value, DMFingerprintManager.getCurSynced());
                }
                break;
            }
            case SUB_CMD_CLEAR_FINGERPRINT:
                if (command_value == 0x00) {
                    // During operation 43 a successful clear starts a DELAY_DISCONNECT round,
                    // which ends by sending command 26 instead of reporting.
                    if (ControlDevice.getCurOperate() == 43) {
                        delayCount = 0;
                        ControlDevice.refreshTimer();
                        mHandler.sendEmptyMessageDelayed(DELAY_DISCONNECT, 1000);
                    } else {
                        ControlDevice.setOperateResult(0, null);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_SIGNAL: {
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    if (data.length >= 4) {
                        bundle.putInt("com.synotor.sdk.DEVICE_SIGNAL", data[3] & 0xFF);
                    }
                    ControlDevice.setOperateResult(0, bundle);

                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
            }
            break;
            case SUB_CMD_GET_SWIPE_ADD_CARDNO: {
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    // The card number is read little-endian from bytes 3-6 and stored as plain
                    // decimal text without padding. For example, 78 56 34 12 gives "305419896". A
                    // success reply of 7 bytes or fewer reports an empty bundle.
                    if (data.length > 7) {
                        long card_id = 0;
                        for (int i = 0; i < 4; i++) {
                            card_id <<= 8;
                            card_id += data[6 - i] & 0xFF;
                        }
                        bundle.putInt("cardno_type", data[7] & 0xFF);
                        bundle.putString("cardno", String.valueOf(card_id));
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
            }
            break;
            case SUB_CMD_GET_SIM_STATUS:
                // A success reply shorter than 48 bytes goes to the else branch, which reports
                // status 0 with no bundle.
                if (command_value == 0x00 && data.length >= 48) {
                    Bundle mBundle = new Bundle();
                    try {
                        mBundle.putInt("com.synotor.sdk.SIM_MODEL_STATUS", data[3] & 0xFF);
                        mBundle.putInt("com.synotor.sdk.SIM_CARD_STATUS", data[4] & 0xFF);

                        // Layout: byte 3 module status, byte 4 card status, bytes 5-19 serial
                        // number, bytes 20-39 ICCID, both as ASCII cut at the first zero. LAC and
                        // cell ID are the 4-byte fields at 40 and 44, shown as hex without
                        // separators.
                        byte[] model_sn = new byte[15];
                        System.arraycopy(data, 5, model_sn, 0, model_sn.length);
                        mBundle.putString("com.synotor.sdk.SIM_MODEL_SN", ResolveUtils.getString(model_sn, "ASCII"));

                        byte[] iccid = new byte[20];
                        System.arraycopy(data, 20, iccid, 0, iccid.length);
                        mBundle.putString("com.synotor.sdk.SIM_ICCID", ResolveUtils.getString(iccid, "ASCII"));
                        int first_zero;
                        byte[] lac_id = new byte[4];
                        System.arraycopy(data, 40, lac_id, 0, lac_id.length);
                        mBundle.putString("com.synotor.sdk.SIM_LAC_ID", Communication.byteToHex(lac_id, lac_id.length, ""));

                        byte[] cid = new byte[4];
                        System.arraycopy(data, 44, cid, 0, cid.length);
                        mBundle.putString("com.synotor.sdk.SIM_COMMUNITY_ID", Communication.byteToHex(cid, cid.length, ""));
                        if (data.length >= 68) {
                            // The model name runs from byte 48. Its length is the index that
                            // Communication.getFirstValueIndex returns for the first zero within
                            // 20 bytes. Any exception keeps the fields already added and the
                            // bundle is still reported.
                            first_zero = Communication.getFirstValueIndex(data, 48, 20, (byte) 0);
                            byte[] model_name = new byte[first_zero];
                            System.arraycopy(data, 48, model_name, 0, model_name.length);
                            mBundle.putString("com.synotor.sdk.SIM_MODLE_NAME", ResolveUtils.getString(model_name, "ASCII"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ControlDevice.setOperateResult(0, mBundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_CONNECT_EID_DEVICE:
                if (command_value == 0x00) {
                    ControlDevice.setOnConnectEIDDevice(true);
                } else {
                    ControlDevice.setOnConnectEIDDevice(false);
                }
                break;
            case SUB_CMD_GET_NBNETWORK_SETTING:
                if (command_value == 0x00) {
                    // Bytes 3-6 are stored as four separate settings in config_bundle, or in a new
                    // bundle if none is pending. config_bundle is cleared after both success and
                    // failure, which ends any chained config read.
                    bundle = config_bundle;
                    if (bundle == null)
                        bundle = new Bundle();
                    if (data.length >= 7) {
                        bundle.putInt("com.synotor.sdk.NB_CC", data[3] & 0xFF);
                        bundle.putInt("com.synotor.sdk.NB_HBI", data[4] & 0xFF);
                        bundle.putInt("com.synotor.sdk.NB_SF", data[5] & 0xFF);
                        bundle.putInt("com.synotor.sdk.NB_SDI", data[6] & 0xFF);
                    }

                    ControlDevice.setOperateResult(0, bundle);
                } else {
                    bundle = config_bundle;
                    if (bundle != null) {
                        ControlDevice.setOperateResult(0, bundle);
                    } else {
                        ControlDevice.setOperateResult(command_value, null);
                    }
                }
                config_bundle = null;
                break;
            case SUB_CMD_GET_DOOR_STATUS:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    if (data.length >= 4) {
                        bundle.putInt("com.synotor.sdk.DOOR_STATUS", data[3] & 0xFF);
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_REGIST_FINGERPRINT_MODE:
                // Status 56 is an intermediate step: the timeout is refreshed and the result is
                // passed on without ending the communication. Any other status is final.
                if (command_value == 56) {
                    ControlDevice.refreshTimer();
                    ControlDevice.setResultButNotStopCommunication(56, null);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_GET_ALL_FINGERPRINTIDS: {

                if (command_value == 0x00) {
                    // Paging follows the card-number case, with the same markers and result codes
                    // 14 and 15, and uses the same CardnumbersCache.
                    if (data.length >= 10 && (data.length - 2) >= (data[5] & 0xFF)) {
                        if (!((data[3] & 0xFF) == 0x11 && (data[4] & 0xFF) == 0x88)) {
                            if ((data[3] & 0xFF) == 0x31 && (data[4] & 0xFF) == 0x99) {
                                ControlDevice.setOperateResult(14, null);
                            }
                            return;
                        }
                        int invalid_num = (data[5] & 0xFF) - 8;
                        if (invalid_num <= 0 || invalid_num % 4 != 0) {
                            ControlDevice.setOperateResult(15, null);
                            return;
                        }

                        ArrayList<String> mCards = new ArrayList<>();
                        for (int i = 0; i < invalid_num / 4; i++) {
                            long card_id = 0;
                            // Each fingerprint ID is 4 big-endian bytes, the reverse of the
                            // card-number case. For example, 00 00 00 2A gives "0000000042". The
                            // last page reports the list under FINGERPRINTIDS; earlier pages send
                            // command 50.
                            for (int j = 0; j < 4; j++) {
                                card_id <<= 8;
                                card_id += data[i * 4 + 10 + j] & 0xFF;
                            }
                            mCards.add(String.format("%010d", card_id));
                        }

                        CardnumbersCache.addCardnumbers(mCards);
                        //record curpage psize all_record_num
                        byte[] curPageByte, allPageByte;
                        curPageByte = new byte[2];
                        allPageByte = new byte[2];
                        System.arraycopy(data, 6, curPageByte, 0, 2);
                        System.arraycopy(data, 8, allPageByte, 0, 2);
                        CardnumbersCache.setCurAllCardnumbers(getIntFromBytes(allPageByte, 2));
                        if (getIntFromBytes(curPageByte, 2) == getIntFromBytes(allPageByte, 2)) {

                            bundle = new Bundle();
                            bundle.putStringArrayList("com.synotor.sdk.ConstantsUtils.FINGERPRINTIDS", CardnumbersCache.getCardnumbers());
                            ControlDevice.setOperateResult(0, bundle);
                        } else {
                            ControlDevice.refreshTimer();
                            ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(50));
                        }


                    } else {
                        ControlDevice.setOperateResult(9, null);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }

                break;
            }
            case SUB_GET_APN:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    // From 99 bytes on, the reply holds three 32-byte fields starting at 3, 35 and
                    // 67. A field whose first byte is zero stays empty. Otherwise it is cut at its
                    // first zero byte and decoded as ASCII.
                    if (data.length >= 99) {
                        try {
                            String strName = "";
                            String strUserName = "";
                            String strPwd = "";
                            if ((data[3] & 0xff) != 0) {
                                int len = Communication.getFirstValueIndex(data, 3, 32, (byte) 0x00);
                                byte[] buf = new byte[len];
                                System.arraycopy(data, 3, buf, 0, len);
                                strName = ResolveUtils.getString(buf, "ASCII");
                            }

                            if ((data[35] & 0xff) != 0) {
                                int len = Communication.getFirstValueIndex(data, 35, 32, (byte) 0x00);
                                byte[] buf = new byte[len];
                                System.arraycopy(data, 35, buf, 0, len);
                                strUserName = ResolveUtils.getString(buf, "ASCII");
                            }

                            if ((data[67] & 0xff) != 0) {
                                int len = Communication.getFirstValueIndex(data, 67, 32, (byte) 0x00);
                                byte[] buf = new byte[len];
                                System.arraycopy(data, 67, buf, 0, len);
                                strPwd = ResolveUtils.getString(buf, "ASCII");
                            }

                            bundle.putString("com.synotor.sdk.APN_NAME", strName);
                            bundle.putString("com.synotor.sdk.APN_USERNAME", strUserName);
                            bundle.putString("com.synotor.sdk.APN_PWD", strPwd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ControlDevice.setOperateResult(command_value, bundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_GET_FINGERPRINTS_RESULT: {
                // Status 0x3E means the result is not ready yet. The timeout is refreshed and
                // command 53 is sent again one second later. Any other status cancels the pending
                // poll and is reported.
                if (command_value == 0x3E) {
                    ControlDevice.refreshTimer();
                    mHandler.sendEmptyMessageDelayed(DELAY_DISCONNECT_DEVICE_FINGERPRINT, 1000);
                } else {
                    mHandler.removeMessages(DELAY_DISCONNECT_DEVICE_FINGERPRINT);
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            }
            case SUB_CMD_CLEAR_NB_FREQUENCY_BAND:
            case SUB_CMD_CONFIGURE_CPUCARD_SECRET_KEY:
            case SUB_CMD_SET_NB_PLATFORM_PARAMETERS:
            case SUB_CMD_SET_CARD_TYPE_VERIFITION_METHOD:
            case SUB_CMD_SWTICH_PRVENT_COPY:
            case SUB_CMD_SET_WIGAN_OUTPUT_PARAMETERS:
            case SUB_CMD_SET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE:
            case SUB_CMD_HTTP_UPGRADE:
            case SUB_CMD_SET_DEV_READER_MODE:
                // These replies carry only a status, which is passed on unchanged.
                ControlDevice.setOperateResult(command_value, null);
                break;
            case SUB_CMD_GET_NB_BASE_STATION_INFORMATION:
                if (command_value == 0x00) {
                    // Needs at least 30 bytes. EARFCN is 4 big-endian bytes at 3, the offset is
                    // byte 7 and PCI is 2 bytes at 8.
                    if (data.length < 30) {
                        ControlDevice.setOperateResult(9, null);
                        break;
                    }
                    long EARFCN, EARFCN_Offset, PCI;
                    int RSRP, RSRQ, RSSI, SNR;
                    long BAND, ECL, TX_PWR, LAC_ID, CID_ID;

                    EARFCN = ResolveUtils.intercept_Data(data, 3, 4, true);

                    EARFCN_Offset = data[7] & 0xFF;

                    PCI = ResolveUtils.intercept_Data(data, 8, 2, true);

                    byte[] temp2 = new byte[2];
                    System.arraycopy(data, 10, temp2, 0, 2);
                    RSRP = ResolveUtils.getIntFromBytes(temp2, 2);
                    // RSRP, RSRQ and RSSI are 16-bit two's complement values. For example, FF 9C
                    // reads as 65436 and becomes -100. SNR and TX_PWR are kept unsigned, from 0 to
                    // 65535.
                    RSRP = RSRP < 32768 ? RSRP : RSRP - 65536;

                    System.arraycopy(data, 12, temp2, 0, 2);
                    RSRQ = ResolveUtils.getIntFromBytes(temp2, 2);
                    RSRQ = RSRQ < 32768 ? RSRQ : RSRQ - 65536;


                    System.arraycopy(data, 14, temp2, 0, 2);
                    RSSI = ResolveUtils.getIntFromBytes(temp2, 2);
                    RSSI = RSSI < 32768 ? RSSI : RSSI - 65536;


                    System.arraycopy(data, 16, temp2, 0, 2);
                    SNR = ResolveUtils.getIntFromBytes(temp2, 2);

                    // Band and coverage level are single bytes. LAC and cell ID are 4 big-endian
                    // bytes at 22 and 26.
                    BAND = data[18] & 0xFF;
                    ECL = data[19] & 0xFF;

                    System.arraycopy(data, 20, temp2, 0, 2);
                    TX_PWR = ResolveUtils.getIntFromBytes(temp2, 2);
                    LAC_ID = ResolveUtils.intercept_Data(data, 22, 4, true);
                    CID_ID = ResolveUtils.intercept_Data(data, 26, 4, true);

                    bundle = new Bundle();
                    bundle.putLong("com.synotor.sdk.EARFCN", EARFCN);
                    bundle.putLong("com.synotor.sdk.EARFCN_OFFSET", EARFCN_Offset);
                    bundle.putLong("com.synotor.sdk.PCI", PCI);
                    bundle.putInt("com.synotor.RSRP", RSRP);
                    bundle.putInt("com.synotor.RSRQ", RSRQ);
                    bundle.putInt("com.synotor.RSSI", RSSI);
                    bundle.putInt("com.synotor.SNR", SNR);
                    bundle.putLong("com.synotor.BAND", BAND);
                    bundle.putLong("com.synotor.ECL", ECL);
                    bundle.putLong("com.synotor.TX_PWR", TX_PWR);
                    bundle.putLong("com.synotor.LAC_ID", LAC_ID);
                    bundle.putLong("com.synotor.CID_ID", CID_ID);

                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_NB_PLATFORM_PARAMETERS:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    try {
                        // Two 40-byte ASCII fields start at offsets 3 and 43, each cut at its
                        // first zero byte. A reply shorter than 83 bytes throws inside the try
                        // block, and success is still reported with whatever was stored before the
                        // exception.
                        byte[] unlink_pk = new byte[40];
                        System.arraycopy(data, 3, unlink_pk, 0, unlink_pk.length);
                        String mUnlink_pk = ResolveUtils.getString(unlink_pk, "ASCII");

                        byte[] unlink_devsecret = new byte[40];
                        System.arraycopy(data, 3 + 40, unlink_devsecret, 0, unlink_devsecret.length);
                        String unlink_device_secret = ResolveUtils.getString(unlink_devsecret, "ASCII");

                        bundle.putString("com.synotor.UNLINK_PK", mUnlink_pk);
                        bundle.putString("com.synotor.UNLINK_DEVSECRET", unlink_device_secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_CARD_TYPE_VERIFITION_METHOD:
                if (command_value == 0x00) {
                    if (data.length < 5) {
                        ControlDevice.setOperateResult(9, null);
                        break;
                    }
                    long card_type = data[3] & 0xFF;
                    long verify_method = data[4] & 0xFF;
                    bundle = new Bundle();
                    bundle.putLong("com.synotor.CARD_TYPE", card_type);
                    bundle.putLong("com.synotor.VERIFICATION_METHOD", verify_method);
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_WIGAN_PARAMETERS:
                if (command_value == 0x00) {
                    if (data.length < 5) {
                        ControlDevice.setOperateResult(9, null);
                        break;
                    }
                    bundle = new Bundle();
                    long card_config_type, byte_order, card_no;

                    // Byte 3 is the card-number mode and byte 4 the byte order. Only mode 1
                    // carries a 4-byte big-endian virtual card number at offsets 5-8.
                    card_config_type = data[3] & 0xFF;
                    byte_order = data[4] & 0xFF;


                    if (card_config_type == 1) {  //manual	length:4byte
                        card_no = ResolveUtils.intercept_Data(data, 5, 4, true);
                        bundle.putLong("com.synotor.VIRTUAL_CARD_NUMBER", card_no);
                    }
                    bundle.putLong("com.synotor.CARD_NUMBER_MODE", card_config_type);
                    bundle.putLong("com.synotor.WIGAN_OUTPUT_BYTE_ORDER", byte_order);

                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_NORMALLY_OPEN_AND_NORMALLY_CLOSE_MODE:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    if (data.length >= 4) {
                        bundle.putLong("com.synotor.NORMALLY_OPEN_CLOSED_MODE", data[3] & 0xFF);
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_CPUCARD_SECRET_KEY:
                if (command_value == 0x00) {
                    // Needs at least 19 bytes. The 16 key bytes at offset 3 are returned as
                    // space-separated hex text.
                    if (data.length < 19) {
                        ControlDevice.setOperateResult(9, null);
                        break;
                    }
                    bundle = new Bundle();
                    byte[] temp = new byte[16];
                    System.arraycopy(data, 3, temp, 0, 16);
                    bundle.putString("com.synotor.THREE_DES_KEY", Communication.byteToHex(temp, temp.length, " "));

                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_SET_IBEACON_MODE:
                if (command_value == 0x00) {
                    if (data.length < 4) {
                        ControlDevice.setOperateResult(9, null);
                        break;
                    }
                    // The reply repeats the mode as byte 3, and that byte is returned under
                    // ibeacon_mode.
                    long mode = data[3] & 0xFF;
                    bundle = new Bundle();
                    bundle.putLong("ibeacon_mode", mode);
                    ControlDevice.setOperateResult(0, bundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_DEV_READER_MODE:
                if (command_value == 0x00) {
                    // A successful reply shorter than 4 bytes reports nothing.
                    if (data.length >= 4) {
                        int readerType = data[3] & 0xFF;
                        Bundle resultBundle = new Bundle();
                        resultBundle.putInt("com.synotor.DEV_READER_TYPE", readerType);
                        ControlDevice.setOperateResult(0, resultBundle);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_HOST_DEVICE_INFO:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    try {
                        byte[] dev_version = new byte[20];
                        byte[] dev_server_addr = new byte[50];
                        byte[] dev_sip_addr = new byte[30];
                        byte[] dev_ip = new byte[20];
                        byte[] wifi_name = new byte[32];
                        byte[] wifi_pwd = new byte[32];
                        byte[] dev_time = new byte[20];

                        // Fixed slots: version (20 bytes) at 3, server address (50) at 23, SIP
                        // address (30) at 73, IP (20) at 103. Four little-endian counters follow
                        // at 123-138: DHCP, users, cards and faces.
                        System.arraycopy(data, 3, dev_version, 0, dev_version.length);
                        System.arraycopy(data, 3 + 20, dev_server_addr, 0, dev_server_addr.length);
                        System.arraycopy(data, 3 + 20 + 50, dev_sip_addr, 0, dev_sip_addr.length);
                        System.arraycopy(data, 3 + 20 + 50 + 30, dev_ip, 0, dev_ip.length);

                        // 4 byte counters are little endian
                        int dhcpIntValue = ResolveUtils.getIntFromBytes(data, 126, 122);
                        // Each call reads from the higher index down to one above the lower index.
                        // For example, bytes 05 00 00 00 at 127-130 give a user count of 5.
                        int userCountIntValue = ResolveUtils.getIntFromBytes(data, 130, 126);
                        int cardCountIntValue = ResolveUtils.getIntFromBytes(data, 134, 130);
                        int faceCountIntValue = ResolveUtils.getIntFromBytes(data, 138, 134);

                        // After the counters come the Wi-Fi name at 139 and password at 171 (32
                        // bytes each) and 20 time bytes at 203. A reply shorter than 223 bytes
                        // throws, the fields stored so far are kept, and success is still
                        // reported.
                        System.arraycopy(data, 3 + 20 + 50 + 30 + 20 + 4 * 4, wifi_name, 0, wifi_name.length);
                        System.arraycopy(data, 3 + 20 + 50 + 30 + 20 + 4 * 4 + 32, wifi_pwd, 0, wifi_pwd.length);
                        System.arraycopy(data, 3 + 20 + 50 + 30 + 20 + 4 * 4 + 32 * 2, dev_time, 0, dev_time.length);

                        bundle.putString("com.synotor.sdk.ConstantsUtils.DEV_VERSION", ResolveUtils.getString(dev_version, "ASCII"));
                        bundle.putString("com.synotor.HOST_DEV_SERVER_ADDR", ResolveUtils.getString(dev_server_addr, "ASCII"));
                        bundle.putString("com.synotor.HOST_DEV_SIP_ADDR", ResolveUtils.getString(dev_sip_addr, "ASCII"));
                        bundle.putString("com.synotor.HOST_DEV_IP", ResolveUtils.getString(dev_ip, "ASCII"));

                        bundle.putInt("com.synotor.HOST_DEV_DHCP_MODE", dhcpIntValue);
                        bundle.putInt("com.synotor.HOST_DEV_USER_COUNT", userCountIntValue);
                        bundle.putInt("com.synotor.HOST_DEV_CARD_COUNT", cardCountIntValue);
                        bundle.putInt("com.synotor.HOST_DEV_FACE_COUNT", faceCountIntValue);

                        bundle.putString("com.synotor.sdk.ConstantsUtils.WIFI_NAME", ResolveUtils.getString(wifi_name, "ASCII"));
                        bundle.putString("com.synotor.sdk.ConstantsUtils.WIFI_PWD", ResolveUtils.getString(wifi_pwd, "ASCII"));
                        bundle.putString("com.synotor.HOST_DEV_TIME", ResolveUtils.getString(dev_time, "ASCII"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_HOST_NETWORK_INFO:
                if (command_value == 0x00) {
                    // Needs at least 52 bytes. Bytes 3-5 hold the network type and two online
                    // flags. Bytes 6-9 hold the little-endian signal strength. Bytes 10-11 hold
                    // the connect status and communication type. A shorter success reply reports
                    // nothing.
                    if (data.length > 0x33) {
                        bundle = new Bundle();
                        int nck_type = data[3] & 0xFF;
                        int nk_server_online = data[4] & 0xFF;
                        int nk_voip_online = data[5] & 0xFF;
                        // signal strength, little endian in bytes 6..9
                        int strength = ResolveUtils.getIntFromBytes(data, 9, 5);
                        int nk_connect_status = data[10] & 0xFF;
                        int nk_comm_type = data[11] & 0xFF;
                        bundle.putInt("com.synotor.HOST_NK_TYPE", nck_type);
                        bundle.putInt("com.synotor.HOST_NK_SERVER_ONLINE", nk_server_online);
                        bundle.putInt("com.synotor.HOST_NK_VOIP_ONLINE", nk_voip_online);
                        bundle.putInt("com.synotor.RSSI", strength);
                        bundle.putInt("com.synotor.HOST_NK_CONNECT_STATUS", nk_connect_status);
                        bundle.putInt("com.synotor.HOST_NK_COMM_TYPE", nk_comm_type);

                        try {
                            // The 4G card number takes bytes 12-31 and the ICCID bytes 32-51, both
                            // ASCII cut at the first zero.
                            byte[] nck_4g_cardnum = new byte[20];
                            System.arraycopy(data, 12, nck_4g_cardnum, 0, nck_4g_cardnum.length);
                            bundle.putString("com.synotor.HOST_NK_4G_CARD_NUM", ResolveUtils.getString(nck_4g_cardnum, "ASCII"));
                            byte[] iccid = new byte[20];
                            System.arraycopy(data, 32, iccid, 0, iccid.length);
                            bundle.putString("com.synotor.sdk.SIM_ICCID", ResolveUtils.getString(iccid, "ASCII"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ControlDevice.setOperateResult(0, bundle);
                    }
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_HOST_APN:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    try {
                        byte[] apn_name = new byte[32];
                        byte[] apn_username = new byte[32];
                        byte[] apn_pwd = new byte[32];
                        byte[] mnc = new byte[10];
                        byte[] mcc = new byte[10];

                        // Slots: name at 3, user at 35, password at 67 (32 bytes each), MNC at 99
                        // and MCC at 109 (10 bytes each). A reply shorter than 119 bytes throws,
                        // the fields stored so far are kept, and success is still reported.
                        System.arraycopy(data, 3, apn_name, 0, apn_name.length);
                        System.arraycopy(data, 3 + 32, apn_username, 0, apn_username.length);
                        System.arraycopy(data, 3 + 32 * 2, apn_pwd, 0, apn_pwd.length);
                        System.arraycopy(data, 3 + 32 * 3, mnc, 0, mnc.length);
                        System.arraycopy(data, 3 + 32 * 3 + 10, mcc, 0, mcc.length);
                        bundle.putString("com.synotor.sdk.APN_NAME", ResolveUtils.getString(apn_name, "ASCII"));
                        bundle.putString("com.synotor.sdk.APN_USERNAME", ResolveUtils.getString(apn_username, "ASCII"));
                        bundle.putString("com.synotor.sdk.APN_PWD", ResolveUtils.getString(apn_pwd, "ASCII"));
                        bundle.putString("com.synotor.APN_MNC", ResolveUtils.getString(mnc, "ASCII"));
                        bundle.putString("com.synotor.APN_MCC", ResolveUtils.getString(mcc, "ASCII"));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_NORMAL_OPEN_ENABLE:
                if (command_value == 0x00) {
                    bundle = new Bundle();
                    if (data.length >= 4)
                        bundle.putInt("com.synotor.NORMALLY_OPEN_ENABLE", data[3] & 0xFF);
                    ControlDevice.setOperateResult(0, bundle);
                } else {

                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_GET_NONBEACON_KEEPTIME_POWER:
            case SUB_CMD_GET_BEACON_KEEPTIME_POWER:
                if (command_value == 0x00) {
                    bundle = new Bundle();

                    if (data.length >= 5) {
                        // Both beacon variants reply with the power in byte 3 and the keep time in
                        // byte 4.
                        int beacon_power = data[3] & 0xFF;
                        int beacon_power_keep = data[4] & 0xFF;
                        bundle.putInt("com.synotor.BEACON_KEEP_TIME", beacon_power_keep);
                        bundle.putInt("com.synotor.BEACON_POWER", beacon_power);
                    }
                    ControlDevice.setOperateResult(0, bundle);
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            default:
                ControlDevice.setOperateResult(54, null);
                break;
        }


    }

    /**
     * Handles paged CMD_DATA_MANAGER replies, where byte 3 is the page total and byte 4 the page
     * just handled. While byte 3 is greater than byte 4, the next page is requested with page byte
     * 4 + 1 and a key taken from the current device's eKey. The comparison is done on signed
     * bytes.
     */
    static void resovle_data_manager_cmd(byte[] data) {
        byte command_unit, command_value;
        SDKLog.Assert(data != null);
        SDKLog.Assert(data.length >= 3);
        if (data == null || data.length < 3) {
            ControlDevice.setOperateResult(9, null);
            return;
        }

        command_unit = data[1];
        command_value = data[2];
        switch (command_unit) {
            case SUB_CMD_GET_DATA:
                if (command_value == 0x00) {
                    if (data.length >= 5 && data[3] > data[4]) { //curpage < allpage
                        // The card bytes of an intermediate page are added to buffer as hex.
                        // send_buf_index is reset before the next request is built, as
                        // send_ble_data requires.
                        int card_len = data.length - 5;
                        byte[] cards = new byte[card_len];
                        System.arraycopy(data, 5, cards, 0, card_len);
                        buffer.append(Communication.byteToHexString(cards, card_len));

                        LibDevModel mDevice = ModelManager.getInstance().mDevice;
                        SDKLog.Assert(mDevice != null);
                        byte[] key = DMEncryptionModel.getKey(DMEncryptionModel.getDevKey(mDevice.eKey, false));
                        send_buf_index = 0;
                        ControlDevice.sendDataToBle(send_ble_data(make_get_card_data_cmd(data[3], (byte) (data[4] + 1), key)));
                    } else {
                        // On the last page, whole 4-byte groups are added to buffer and any
                        // leftover bytes are dropped. buffer is then emptied so the next read
                        // starts fresh, and success is reported with no bundle.
                        int card_len = data.length - 5;
                        byte[] cads_tmp = new byte[4];
                        for (int i = 0; i < card_len / 4; i++) {
                            System.arraycopy(data, 5 + i * 4, cads_tmp, 0, 4);
                            buffer.append(Communication.byteToHexString(cads_tmp, 4));
                        }
                        String mCard_no = buffer.toString();
                        buffer.delete(0, buffer.length());
                        SDKLog.debug("rec_data:" + mCard_no + "--" + buffer.toString());
                        ControlDevice.setOperateResult(0, null);
                    }
                } else {
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_SET_DATA:
                if (command_value == 0x00) {
                    Bundle mBundle = ModelManager.getInstance().mBundle;
                    // While CARD_NUMBER_ALL holds cards, each success moves up to 50 of them into
                    // CARD_NUMBER and stores the rest back, then sends command 15. For example,
                    // 120 cards are sent as batches of 50, 50 and 20. After the last batch the
                    // rest is null, so the next success goes on to the page check below.
                    long[] all_cards = mBundle.getLongArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER_ALL");
                    if (all_cards != null) {
                        // send the remaining cards in batches of 50
                        ControlDevice.refreshTimer();
                        int send_num = all_cards.length > 50 ? 50 : all_cards.length;
                        long[] send_cards = new long[send_num];
                        for (int i = 0; i < send_num; i++) {
                            send_cards[i] = all_cards[i];
                        }
                        long[] rest_cards = null;
                        if (all_cards.length > 50) {
                            rest_cards = new long[all_cards.length - 50];
                            for (int i = 0; i < all_cards.length - send_num; i++) {
                                rest_cards[i] = all_cards[send_num + i];
                            }
                        }
                        mBundle.putLongArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER", send_cards);
                        mBundle.putLongArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER_ALL", rest_cards);
                        ControlDevice.sendDataToBle(SendCMDUtils.getSendCMD(15));
                        return;
                    }
                    if (data.length >= 5 && data[3] > data[4]) {
                        send_buf_index = 0;
                        LibDevModel mDevice = ModelManager.getInstance().mDevice;
                        SDKLog.Assert(mDevice != null);
                        byte[] key = DMEncryptionModel.getKey(DMEncryptionModel.getDevKey(mDevice.eKey, false));
                        ControlDevice.sendDataToBle(send_ble_data(make_set_card_data_cmd((byte) (data[4] + 1), key)));
                        return;
                    }
                    ControlDevice.setOperateResult(0, null);
                } else {
                    SDKLog.debug(String.format(Locale.CHINA, "res:%d", command_value));
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            case SUB_CMD_DELETE_DATA:
                if (command_value == 0x00) {
                    // Delete paging works like set paging. make_delete_card_data_cmd rebuilds the
                    // requested page from the stored card list.
                    if (data.length >= 5 && data[3] > data[4]) {
                        LibDevModel mDevice = ModelManager.getInstance().mDevice;
                        SDKLog.Assert(mDevice != null);
                        byte[] key = DMEncryptionModel.getKey(DMEncryptionModel.getDevKey(mDevice.eKey, false));
                        ControlDevice.sendDataToBle(send_ble_data(make_delete_card_data_cmd((byte) (data[4] + 1), key)));
                        return;
                    }
                    SDKLog.debug(String.format(Locale.CHINA, "res:%d", command_value));
                    ControlDevice.setOperateResult(0, null);
                } else {
                    SDKLog.debug(String.format(Locale.CHINA, "res:%d", command_value));
                    ControlDevice.setOperateResult(command_value, null);
                }
                break;
            default:
                ControlDevice.setOperateResult(55, null);
                break;
        }
    }

    /**
     * Reads len bytes as an unsigned number. With front_back true it reads from offset upward,
     * big-endian: 00 00 04 D2 gives 1234. With false it reads from offset+len-1 downward,
     * little-endian. Indices past the end, or indices of 0 or below in the downward direction, are
     * skipped, giving a value built from fewer bytes.
     */
    static long intercept_Data(byte[] data, int offset, int len, boolean front_back) { //front_back = true (from front to back)
        long id = 0;
        int value;
        if (front_back) {
            for (int i = offset; i < offset + len; i++) {
                if (i < data.length) {
                    value = data[i] & 0xFF;
                    id <<= 8;
                    id += value;
                }
            }
        } else {
            for (int i = offset + len - 1; i > offset - 1; i--) {
                if (i > 0) {
                    value = data[i] & 0xFF;
                    id <<= 8;
                    id += value;
                }
            }
        }
        return id;
    }

    /**
     * Takes 6 bytes as 12 hex characters. All F's, in any case, are returned uppercased without
     * further processing. Any other value is XORed byte by byte with xorData and returned as
     * uppercase hex.
     */
    private static String decryptionSectorPwd(String sectorPwd) {
        if ("FFFFFFFFFFFF".equals(sectorPwd.toUpperCase())) {
            return sectorPwd.toUpperCase();
        }
        byte[] pwdArray = Communication.HexString2byteArray(sectorPwd);
        // sector password XOR key (placeholder)
        byte[] xorData = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 6; i++) {
            pwdArray[i] ^= xorData[i];
        }
        return Communication.byteToHexString(pwdArray, 6).toUpperCase();
    }

    /**
     * Reads the first digit bytes big-endian as unsigned values, and returns 0 when digit is 0.
     * For example, 01 2C gives 300. A digit above 4 shifts the earlier bytes out of the int.
     */
    private static int getIntFromBytes(byte[] dataBytes, int digit) {
        if (digit == 0) {
            return 0;
        } else {
            int intData = 0;
            for (int i = 0; i < digit; i++) {
                intData <<= 8;
                intData += dataBytes[i] & 0xFF;
            }
            return intData;
        }
    }

    /**
     * When endIndex is less than startIndex, it reads data[startIndex] down to data[endIndex + 1],
     * with the first byte read as the most significant. That is a little-endian read of bytes
     * endIndex+1 to startIndex, so (data, 9, 5) reads bytes 9, 8, 7, 6. Otherwise it reads
     * startIndex up to endIndex - 1 big-endian. It returns 0 when the indices fall outside the
     * array.
     */
    private static int getIntFromBytes(byte[] data, int startIndex, int endIndex) {
        int intData = 0;
        if (endIndex < startIndex) {
            if (startIndex < data.length && endIndex >= 0) {
                while (startIndex > endIndex) {
                    intData <<= 8;
                    intData += data[startIndex] & 0xFF;
                    startIndex--;
                }
            }
        } else {
            if (startIndex < data.length && endIndex <= data.length) {
                while (startIndex < endIndex) {
                    intData <<= 8;
                    intData += data[startIndex] & 0xFF;
                    startIndex++;
                }
            }
        }
        return intData;
    }

    /**
     * Decodes bytes up to the first zero byte using charSet. For example, 41 42 00 43 decodes as
     * "AB". A null or empty array, or any decoding exception such as an unknown charset name,
     * returns "".
     */
    public static String getString(byte[] bytes, String charSet) {
        if (bytes == null || bytes.length <= 0) return "";
        try {
            int i = 0;
            for (; i < bytes.length; i++) {
                if ((bytes[i] & 0xFF) == 0) {
                    break;
                }
            }
            return new String(bytes, 0, i, charSet);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Cancels only a pending fingerprint-result poll. A DELAY_DISCONNECT round that is already
     * scheduled still runs.
     */
    public static void stopDelayDisconnect() {
        mHandler.removeMessages(DELAY_DISCONNECT_DEVICE_FINGERPRINT);
    }
}

/*
 * Runs identity-card reads for a client: it checks the setup, talks to the chip over NFC or
 * through a caller-supplied transceive callback, and relays the data to a TCP backend. The
 * constructor validates its arguments and records any problem in initCode. The entry points
 * (NfcReadCard, ReadCard, readTravel, readWEBECImpl) check their inputs, post READ_CARD_START and
 * hand the work to a worker thread, either directly or through the mHan and ecHandler handlers.
 * Outcomes reach the client Handler as READ_CARD_SUCCESS with a request id in obj, or as
 * READ_CARD_FAILED with a negative code in arg1. Many fields carry state between steps: splitReqID
 * sets mreqid, mimei, didflag and didTime, which the later payload builders read, and the socket
 * streams that tcpInit sets are used by every send until closeTcpsocket.
 */
package com.veltefen.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.idocr.e.a0;
import com.veltefen.idocr.e.b;
import com.veltefen.idocr.e.c;
import com.veltefen.idocr.e.f;
import com.veltefen.idocr.e.g;
import com.veltefen.idocr.e.h;
import com.veltefen.idocr.e.i;
import com.veltefen.idocr.e.j;
import com.veltefen.idocr.e.l;
import com.veltefen.idocr.e.n0;
import com.veltefen.idocr.e.v;
import com.veltefen.idocr.sdk.VelteFenReadCardCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.json.JSONObject;

/**
 * Its methods and threads read and write the public fields below directly, so a field's value
 * depends on which entry point ran last.
 */
public class EIDReadCardJNI {
    static {
        // Runs once when the class loads, so the library behind the three native methods at the
        // end is present before any instance can call them.
        System.loadLibrary("");
    }

    /**
     * Message codes for ecHandler in the wallet flow; WALLET_PASS and WALLET_SIGN_PASS each start
     * one polling HTTP query through doHTTP.
     */
    public static final int DO_WALLET_EC = 656;
    public static final int WALLET_EC_SEND_SIGNPASS = 658;
    public static final int WALLET_PASS = 60000001;
    public static final int WALLET_SIGN_PASS = 60000002;
    /**
     * mHan answers this code by starting readCard; NfcReadCard and ReadCard send it once the card
     * link is ready.
     */
    public final int BUILD_SECURIT_CHANNEL_SUCCESS = 200;
    /**
     * Message codes posted to the client mHandler: SUCCESS carries the request id in obj, FAILED
     * carries the error code in arg1, READING is posted just before a native read.
     */
    public static final int READ_CARD_START = 10000001;
    public static final int READ_CARD_SUCCESS = 30000003;
    public static final int READ_CARD_FAILED = 90000009;
    public static final int READ_CARD_READING = 10000011;//正在读卡状态
    /**
     * Carries the resolved address string from InetThread to mHan, which stores it in mip on the
     * main looper.
     */
    public final int SET_IP = 2001;
    public String mip;//ip地址
    public int mport;//端口号
    public String mcid;//第三方商户号
    public int mkeynum;//密钥类型;
    public Activity mActivity;
    public NfcAdapter mNfcAdapter;
    public Intent mIntent;
    /**
     * Replaced by every tcpInit call and closed by closeTcpsocket; eidSendOUT and tcpSend write to
     * socketOut and read from socketIn.
     */
    public Socket msocket;
    public OutputStream socketOut = null;
    public InputStream socketIn = null;
    /**
     * Rebuilt by splitReqID before each read, and its tail after the first 8 characters is
     * rewritten by splitDIDFirstData when the server returns a DID reply.
     */
    public String mreqid;
    public String mseid;//读写模块SN
    public int snType;//传让需要解析的类型
    /**
     * 0 means undetected; ReadCard sets 1 or 2, and apduFun uses it in callback mode to choose
     * transceiveTypeB or transceiveTypeA.
     */
    public int mIdocrCardType;//读的卡是一代还是2代
    public VelteFenReadCardCallBack mcallback;//不带对象的回调
    /**
     * Holds the elapsed milliseconds that sendSD computed from starttime, not a clock time.
     */
    public long endtime;
    public long starttime;
    public Context thiscontext;
    public Handler mHandler;
    public String innerData;
    public String mDataToSign;
    public String mDataToBeDisplayed;
    /**
     * Chip connection for the tag-based travel-document read; closeTravelIsoDep and getSODFile
     * close it or drop it.
     */
    public IsoDep tisoDep;
    /**
     * Set by both readTravel methods; readDGFile reads data group 2 only when this is true.
     */
    public boolean timg;
    public String dataStr;
    public int getReadData;
    public int receiveDataLen;
    /**
     * Deep-link prefixes; openWallet appends the payload to one of them and starts a VIEW intent.
     */
    public String walleturl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
    public String walleturlSign = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.eidsign&sign=";
    /**
     * Random identifier for one wallet session, created in readWEBECFun and sent as serialNumber
     * by every doHTTP poll.
     */
    public String ecUUID = "";
    public String signPass = "";
    /**
     * Poll counters that doHTTP increments and readWEBECFun resets; ecHandler stops polling at 20
     * result queries or 10 sign queries.
     */
    public int ecNum = 0;
    public int signNum = 0;

    /**
     * Bound to the main looper, so SET_IP updates mip on the main thread; readCard itself starts
     * its own worker thread, so no card I/O runs here.
     */
    public final Handler mHan = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == BUILD_SECURIT_CHANNEL_SUCCESS) {
                i.a("Handler 开始readCard " + mip);
                readCard();
            } else if (message.what == SET_IP) {
                mip = (String) message.obj;
                i.a("  Handler mip " + mip);
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs this object, so construction must happen
     * on a thread that has a looper.
     */
    public Handler ecHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case DO_WALLET_EC:
                    // readWEBECFun does socket I/O, so it runs on a fresh thread instead of the
                    // handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readWEBECFun(mcid, mreqid, tSeid, mDataToSign, mDataToBeDisplayed);
                        }
                    }).start();
                    break;
                case WALLET_EC_SEND_SIGNPASS:
                    // Type 1 makes openWallet schedule WALLET_SIGN_PASS 3 s later, which starts
                    // result polling.
                    openWallet(walleturlSign, signPass, 1);
                    break;
                case WALLET_PASS:
                    // doHTTP raises signNum before each sign query, so at most 10 sign queries are
                    // sent; the next WALLET_PASS after that fails with -35005.
                    if (signNum < 10) {
                        doHTTP(ecUUID, 0);
                    } else {
                        hanFailed(-35005);
                    }
                    break;
                case WALLET_SIGN_PASS:
                    // Same cap for result queries, at 20, counted by ecNum.
                    if (ecNum < 20) {
                        doHTTP(ecUUID, 1);
                    } else {
                        hanFailed(-35005);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives doHTTP replies; the type argument tells sign queries ("sign") from result queries.
     */
    public b myHttpConnectionCallBack = new b() {
        @Override
        public void onFail(String code) {
            i.a("onFail  " + code);
            // A code that is not a plain integer makes Integer.parseInt throw
            // NumberFormatException on the calling thread, and no failure message is posted.
            hanFailed(Integer.parseInt(code));
        }

        @Override
        public void onSuccess(String type, String data) {
            try {
                i.a(" type " + type + "     onSuccess " + data);
                if (TextUtils.isEmpty(data)) {
                    hanFailed(-35006);
                    return;
                }
                JSONObject object = new JSONObject(data);
                if ("sign".equals(type)) {
                    // A result field that matches the expected value means the query succeeded; an
                    // empty msg means the server has nothing yet, so the query is repeated after
                    // 500 ms, and a non-empty msg is the sign pass to hand to the wallet.
                    if (object.has("result") && "".equals(object.get("result").toString())) {
                        if (TextUtils.isEmpty(object.getString("msg"))) {
                            ecHandler.sendEmptyMessageDelayed(WALLET_PASS, 500L);
                            return;
                        }
                        signPass = object.getString("msg");
                        ecHandler.sendEmptyMessageDelayed(WALLET_EC_SEND_SIGNPASS, 500L);
                        return;
                    }
                    // Any other result treats msg as an error code and normalises it through
                    // doErrorCodeToInt.
                    hanFailed(doErrorCodeToInt(object.getString("msg")));
                    return;
                }
                // Result query: an empty msg means still pending, so poll again in 1 s; a
                // non-empty msg completes the wallet flow with mreqid as the request id.
                if (object.has("result") && "".equals(object.get("result").toString())) {
                    if (TextUtils.isEmpty(object.getString("msg"))) {
                        ecHandler.sendEmptyMessageDelayed(WALLET_SIGN_PASS, 1000L);
                        return;
                    }
                    hanSuccess(mreqid);
                    return;
                }
                hanFailed(doErrorCodeToInt(object.getString("msg")));
            } catch (Exception e) {
                i.a("  onSuccess  Exception " + e.toString());
                e.printStackTrace();
                hanFailed(-35006);
            }
        }
    };

    /**
     * Only a null context or a null handler throws, with the code as the message. Every other bad
     * argument leaves a negative initCode and posts READ_CARD_FAILED through hanFailedN, and each
     * read entry point then fails at once with that code.
     */
    public EIDReadCardJNI(Context context, Handler mHandler, String mip, int port, String mcid, int mreadtimes, int mkeynum) throws Exception {
        if (context==null){
            throw new Exception("-53007");
        }else  if (mHandler==null) {
            throw new Exception("-53008");
        }else {
            this.thiscontext = context;
            this.mHandler = mHandler;
        }
        // The checks run in order and the first one that fails wins: a valid address with port
        // 70000 yields -53010 whatever mcid holds.
        if (mip==null||"".endsWith(mip)){
            initCode=-53009;
            hanFailedN(-53009);
        }else if (port<=0||port>65535){
            initCode=-53010;
            hanFailedN(-53010);
        }else if (mcid==null||"".endsWith(mcid)){
            initCode=-13001;
            hanFailedN(-13001);
        }else if (mcid.length()!=7){
            initCode=-13003;
            hanFailedN(-13003);
        }else if (mreadtimes<=0){
            initCode=-13011;
            hanFailedN(-13011);
        }else {
            initCode=0;
            // When g.e accepts the argument it is stored at once; otherwise InetThread resolves
            // it, and until SET_IP arrives mip stays null, so a tap in that window fails in
            // NfcReadCard with -13010.
            if(g.e(mip)){
                this.mip=mip;
            }else {
                new InetThread(mip).start();
            }
            this.release = false;
            this.mcid = mcid;//第三方商户号
            this.mport = port;
            this.imgType = 1;
            this.idData = 0;
            this.mreadtimes = mreadtimes;
            this.mkeynum = mkeynum;
        }
    }

    /**
     * Resolves a host string off the calling thread and posts the result to mHan as SET_IP.
     */
    public class InetThread extends Thread {

        public String str;

        public InetThread(String str) {
            this.str = str;
        }

        @Override
        public void run() {
            super.run();
            try {
                i.a("   InetThread  str  " + str);
                String ip = g.a(str);
                Message message = new Message();
                message.what = SET_IP;
                message.obj = ip;
                mHan.sendMessage(message);
            } catch (UnknownHostException e) {
                // A failed lookup also marks initCode, so every later read attempt fails early
                // with -13010 instead of using a null address.
                initCode=-13010;
                hanFailedN(-13010);
            }
        }
    }

    /**
     * Masking with 0xff turns signed bytes into 0–255, so byte -64 prints as 192; needs at least
     * four bytes or it throws ArrayIndexOutOfBoundsException.
     */
    private String BytesToIp(byte[] bs) {
        return (bs[0] & 0xff) + "." + (bs[1] & 0xff) + "." + (bs[2] & 0xff) + "." + (bs[3] & 0xff);
    }

    /**
     * Compares the g.a form of the first len bytes with expected and returns compareTo's result,
     * so 0 means a match; a len larger than buf throws.
     */
    private int checkcommbuf(byte[] buf, String expected, int len) {
        byte[] head = new byte[len];
        System.arraycopy(buf, 0, head, 0, len);
        return g.a(head).compareTo(expected);
    }

    /**
     * Retry loop on a worker thread. Each attempt opens a new socket, rebuilds the request id,
     * reads once, reports with sendSD and closes the socket. The loop stops on a positive flag, on
     * release, or once readnum reaches mreadtimes, unless readAlways is set.
     */
    private void readCard() {
        i.a("" + mip);
        new Thread(new Runnable() {
            @Override
            public void run() {
                readnum = 0;
                int flag = 0;
                try {
                    //读卡循环,直到次数读完或读卡成功
                    while (flag <= 0) {
                        //release==true 后,中断读卡线程
                        if (release) {
                            i.a("Thread,退出读卡线程");
                            break;
                        }
                        //与服务器建立连接
                        int code = tcpInit(mip, mport);
                        // A failed connection ends the whole read with no retry, unlike a failed
                        // card read.
                        if (code != 0) {//异常
                            hanFailed(code);
                            closeNFC();
                            return;
                        } else {
                            i.a("" + code);
                        }
                        time = System.currentTimeMillis();
                        mreqid=splitReqID(thiscontext);
                        // splitReqID has already posted -13004, so the thread only exits.
                        if(TextUtils.isEmpty(mreqid)){
                            return;
                        }
                        i.a("readCard   开始 " + mreqid + "   mimei " + mimei + "  mcid " + mcid+"    didflag  "+didflag+"  didTime "+didTime);
                        // NFC reads and type-1 callback reads go to readCardJNI; type-2 callback
                        // reads go through readEC. The "0" and "2" tags mark which path sendSD is
                        // reporting.
                        if (readFlag||mIdocrCardType==1) {//二代证
                            onRead();
                            i.a("mlen" + mlen);
                            flag = readCardJNI(mcid, mimei, mreqid, mlen, time, jnilog, 1,didflag,didTime,mkeynum);
                            //上送环境参数到后台,更新后台机具状态
                            i.a("  while last  flag" + flag);
                            // sendSD sends on the still-open socket, so it has to run before
                            // closeTcpsocket below.
                            i.a("  while last  " + sendSD(flag, "0"));
                        } else {
                            //读取电子证照
                            flag = readEC(mcid, mreqid, mseid, time);
                            i.a("timo" + flag);
                            i.a("  while last  " + sendSD(flag, "2"));
                        }
                        //关闭socket
                        closeTcpsocket();
                        // Every attempt after the first is followed by a 1 s pause. With
                        // mreadtimes 3 and all attempts failing, readnum goes 1, 2, 3, with pauses
                        // after the second and third, then the loop breaks.
                        if (readnum > 0) {
                            Thread.sleep(1000);
                        }
                        readnum++;
                        i.a("  while 2 flag  " + flag + "  readnum  " + readnum);
                        if (readnum >= mreadtimes && !readAlways) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hanFailed(-1);
                    return;
                }
                // A stop request during the loop ends the read without any success or failure
                // message.
                if (release) {
                    i.a("");
                    return;
                }
                // Positive codes count as success, including 999 from getData.
                if (flag > 0) {
                    i.a("readCard  1 flag " + flag);
                    hanSuccess(mreqid);//告知客户读卡成功
                } else {
                    hanFailed(flag);//读卡线程异常;
                }
                // A close failure here posts -54003 after the outcome above has already been
                // posted.
                try {
                    closeNFC();
                    closeTcpsocket();
                } catch (Exception e) {
                    hanFailed(-54003);//建立通讯socket异常。
                }
                // Clearing this lets ReadCard accept the next request.
                reading = false;
            }
        }).start();
    }

    /**
     * Closes the NfcB link only in NFC mode and keeps the reference; hanFailed and release are the
     * ones that null it.
     */
    private void closeNFC() throws IOException {
        if (isodep != null) {
            if (readFlag) {
                isodep.close();
            }
        }
    }

    /**
     * An IOException on one close skips the later ones and goes to the caller.
     */
    private void closeTcpsocket() throws IOException {
        i.a("closeTcpsocket");
        if (socketIn != null) {
            socketIn.close();
        }
        if (socketOut != null) {
            socketOut.close();
        }
        if (msocket != null) {
            msocket.close();
        }
    }

    /**
     * Sends one command and returns the reply. If the transceive throws, or the card type is 0 in
     * callback mode, the caller gets the 260-byte zero buffer, whose last bytes never hold 0x90,
     * so status checks treat it as a failure.
     */
    private byte[] apduFun(byte[] bytes) {
        byte[] out = new byte[260];
        try {
            Arrays.fill(out, (byte) 0x00);
            if (readFlag) {//NFC读卡的下发
                out = isodep.transceive(bytes);
            } else {//回调读卡的下发
                if (mIdocrCardType == 1) {//2代
                    String apdu=ByteUtils.toHexString(bytes);
                    // When the command matches and a reply from the background exchange below is
                    // cached, that reply is returned once and the cache is cleared, so the card
                    // never sees that command.
                    if(apdu.equals("")&&!TextUtils.isEmpty(authData)){
                        i.a("timo authData生效");
                       out=ByteUtils.fromHexString(authData);
                       authData=null;
                       return out;
                    }
                    out = mcallback.transceiveTypeB(bytes);
                    // After matching commands whose reply has at least 8 bytes, a background
                    // thread sends a follow-up command and stores its reply in authData. The cache
                    // exists only once that thread finishes, so a matching command that arrives
                    // earlier goes to the card.
                    if((apdu.contains("")||apdu.contains(""))&&out.length>=8){
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                byte[] authCmd=ByteUtils.fromHexString("");
                                byte[] dataUpdate=mcallback.transceiveTypeB(authCmd);
                                authData=ByteUtils.toHexString(dataUpdate);
                                i.a("timo authData=："+authData);
                            }
                        }.start();
                    }
                } else if (mIdocrCardType == 2) {//1代证
                    out = mcallback.transceiveTypeA(bytes);
                }
            }
        } catch (Exception localException) {
            i.a("" + localException.getMessage());
        }
        return out;
    }

    /**
     * 读取电子证照
     */
    private int readEC(final String mcid, final String reqid, final String seid, final long time) {
        try {
            int result = READ_CARD_FAILED;
            // do-while(false) lets the break after a failed registration skip straight to return
            // result.
            do {
                i.a(" ------------------------  电子 证照 start ------------------------- ");
                result = sendECBizData(mcid, reqid, seid, time);
                if (result != 0) {
                    break;
                }
                byte[] apdu = {};
                byte[] Random = {};
                byte[] FCI = {};
                byte[] getRandom = {};
                String getCid = "";
                byte[] out = apduFun(apdu);
                // This log line reads out[out.length - 3], so a reply shorter than 3 bytes throws
                // here and the catch turns it into -13012.
                i.a("   apdu   return       " + g.b(out) + "  out.length " + out.length + " out.length-1=" + out[out.length - 2] + " out.length=" + out[out.length - 2] + " out.length-3=" + out[out.length - 3]);
                // A status byte 0x90 is accepted either second-to-last or third-to-last, which
                // allows one trailing byte after the status word; only this first reply must also
                // be longer than 4 bytes.
                if (out.length > 4 && (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90)) {
                    byte[] out2 = apduFun(Random);
                    i.a("      apdu1   return      " + g.b(out2));
                    if (out2[out2.length - 2] == (byte) 0x90 || out2[out2.length - 3] == (byte) 0x90) {
                        byte[] out3 = apduFun(FCI);
                        i.a("      apdu2   return      " + g.b(out3));
                        if (out3[out3.length - 2] == (byte) 0x90 || out3[out3.length - 3] == (byte) 0x90) {
                            byte[] getSNIn = new byte[8];
                            // The first 8 bytes of the third reply and the first 16 of the fourth
                            // are joined as "<base64 of 8 bytes>;<g.b of 16 bytes>" and sent to
                            // the server.
                            System.arraycopy(out3, 0, getSNIn, 0, 8);
                            String getSNIn6 = Base64.encodeToString(getSNIn, Base64.NO_WRAP);
                            i.a("" + getSNIn6);
                            out3 = apduFun(getRandom);
                            i.a("      apdu3   return      " + g.b(out3));
                            if (out3[out3.length - 2] == (byte) 0x90 || out3[out3.length - 3] == (byte) 0x90) {
                                byte[] getcidin = new byte[16];
                                System.arraycopy(out3, 0, getcidin, 0, 16);
                                getCid = g.b(getcidin);
                                i.a("    random    " + getCid);
                                byte[] sendOUT = g.d(g.f(getSNIn6 + ";" + getCid));
                                String result2 = eidSendOUT(sendOUT);
                                i.a("   result        " + result2);
                                String resultStr = g.b(result2);
                                i.a("   resultStr        " + resultStr);
                                // A decoded reply longer than 10 characters is the command pair
                                // for getINorOUT; anything shorter is an error code.
                                if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 10) {
                                    result = getINorOUT(resultStr);
                                } else {
                                    i.a(" 错误码  resultStr  2 " + resultStr);
                                    // Codes 22003 and 20002 get a leading minus sign so they parse
                                    // as negative codes.
                                    if (resultStr.equals("22003")||resultStr.equals("20002")) {
                                        resultStr="-"+resultStr;
                                    }
                                    i.a(" 错误码  resultStr  2 " + resultStr);
                                    result = Integer.parseInt(resultStr.replaceAll("", "-"));
                                }
                            } else {
                                result = -13012;
                            }
                        } else {
                            result = -13012;
                        }
                    } else {
                        result = -13012;
                    }
                } else {
                    result = -13012;
                }
            } while (false);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -13012;
        }
    }

    /**
     * Expects "in;out", each part Base64 of UTF-8 text that g.c turns into command bytes. The out
     * command runs first, and only on a good status is the in command sent. A reply without ';'
     * throws ArrayIndexOutOfBoundsException, which readEC maps to -13012.
     */
    private int getINorOUT(String resultStr) throws Exception {
        String[] icData = resultStr.split(";");
        String inCmd = icData[0];
        String outCmd = icData[1];
        i.a(" incmd " + inCmd);
        i.a("" + outCmd);

        byte[] out = Base64.decode(outCmd, Base64.NO_WRAP);
        i.a("out cmd    = " + g.b(out));
        String changeHex = new String(out, "UTF-8");
        i.a("out cam hex : " + changeHex);
        out = apduFun(g.c(changeHex));
        i.a("out cmd  " + g.b(out));
        // A bad status on the out command returns -33001, which is separate from the generic
        // -13012.
        if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {
            byte[] in = Base64.decode(inCmd, Base64.NO_WRAP);
            i.a("in cmd    = " + g.b(in));
            String inHex = new String(in, "UTF-8");
            i.a("change Hex : " + changeHex);
            in = apduFun(g.c(inHex));
            i.a("in cmd  response   " + g.b(in));
            String response = g.b(in);
            String data = "";
            // The status trailer is cut off the hex reply; in the 9000 case the last 4 hex
            // characters go, so "ABCD9000" leaves "ABCD".
            if (response.contains("")) {
                data = response.replace("", "");
            } else if (response.contains("")) {
                data = response.replace("", "");
            } else if (response.contains("9000")) {
                data = response.substring(0, response.length() - 4);
            } else {
                return -13012;
            }
            // The in-command reply is kept as Base64 in innerData; getData later sends it in front
            // of the card data.
            innerData = Base64.encodeToString(g.c(data), Base64.NO_WRAP);
            return getCipherData();
        } else {
            return -33001;
        }
    }

    /**
     * Two fixed APDUs; the second reply's first two bytes give the data length, which sets how
     * much getData reads.
     */
    private int getCipherData() {
        try {
            byte[] getCipher = {};
            byte[] getlen = {};
            byte[] out;
            out = apduFun(getCipher);
            i.a("CipherData返回   " + g.b(out));
            if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {
                out = apduFun(getlen);
                i.a("" + g.b(out));
                if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {
                    byte[] datalen = new byte[2];
                    System.arraycopy(out, 0, datalen, 0, 2);
                    // The text g.b gives for those two bytes is parsed in base 16, so "012C" gives
                    // 300.
                    int datalenth = Integer.parseInt(g.b(datalen), 16);
                    i.a("  输出 去90  datalenth= " + datalenth);
                    return getData(datalenth);
                } else {
                    return -13012;
                }
            } else {
                return -13012;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return -13012;
    }

    /**
     * Reads datalenth bytes in 128-byte blocks that start at card offset 2, copies each block to
     * index*128 in data, then sends innerData and the data to the server in two halves. stardIndex
     * never changes, so the loop ends only through the num < index break or a failed block.
     */
    private int getData(int datalenth) {
        int result = 0;
        byte[] data = new byte[datalenth];
        int stardIndex = 2;
        int maxlenth = 128;
        int num = datalenth / maxlenth;
        String cmd = null;
        byte[] datas2 = null;
        int index = 0;
        while (stardIndex < datalenth) {
            // For the last block the requested length is the remainder plus 2. With datalenth 300
            // (num 2) the blocks start at 2, 130 and 258; the last asks for 42+2=44 bytes and
            // fills data[256..300) exactly.
            if (datalenth - (stardIndex + (maxlenth * index)) < maxlenth) {
                int last = datalenth - (stardIndex + (maxlenth * index)) +2;
                i.a("last  " + last);
                int start = stardIndex + (maxlenth * index);
                String hexstr = Integer.toHexString(start);
                String lasthexstr = Integer.toHexString(last);
                i.a("" + hexstr);
                if (lasthexstr.length() == 1) {
                    // A one-digit hex length gets a leading "0" so the length field is always two
                    // hex digits, e.g. 11 becomes "0b".
                    cmd = "" + hexstr + "0" + Integer.toHexString(last);
                } else {
                    cmd = "" + hexstr + Integer.toHexString(last);
                }
                i.a("" + cmd);
                datas2 = apduFun(g.c(cmd));
                i.a("" + g.b(datas2));
                if (g.b(datas2).contains("")) {
                    // The copy length is the reply minus its trailer, 3 bytes in the first case
                    // and 2 in the 9000 case.
                    System.arraycopy(datas2, 0, data, index * maxlenth, datas2.length - 3);
                } else if (g.b(datas2).contains("9000")) {
                    System.arraycopy(datas2, 0, data, index * maxlenth, datas2.length - 2);
                } else {
                    return -13012;
                }
            } else {
                int start = stardIndex + (maxlenth * index);
                String hexstr = Integer.toHexString(start);
                if (hexstr.length() == 1) {
                    // Full blocks always ask for 0x80 = 128 bytes, whatever the width of the start
                    // offset.
                    cmd = "" + hexstr + "80";
                } else if (hexstr.length() == 3) {
                    cmd = "" + hexstr + "80";
                } else {
                    cmd = "" + hexstr + "80";
                }
                i.a("" + cmd);
                datas2 = apduFun(g.c(cmd));
                i.a("" + cmd + "" + g.b(datas2));
                if (g.b(datas2).contains("")) {
                    System.arraycopy(datas2, 0, data, index * maxlenth, datas2.length - 3);
                } else if (g.b(datas2).contains("9000")) {
                    System.arraycopy(datas2, 0, data, index * maxlenth, datas2.length-2);
                } else {
                    return -13012;
                }
            }
            index++;
            i.a("num " + index + "  data " + g.b(data));
            if (num < index) {
                break;
            }
        }
        // The joined "innerData;base64(data)" string is split by character count; a 101-character
        // string gives halves of 50 and 51.
        String bytedata2 = innerData + ";" + Base64.encodeToString(data, Base64.NO_WRAP);
        i.a("     getData   s " + bytedata2);
        String firstHalf = bytedata2.substring(0, bytedata2.length() / 2);
        String secondHalf = bytedata2.substring(bytedata2.length() / 2);
        i.a("     arrStr    " + firstHalf);
        i.a("     arrStr2    " + secondHalf);
        byte[] datas1 = g.d(g.f( firstHalf));
        String retu1 = eidSendOUT(datas1);
        String resultStr = g.b(retu1);
        i.a("  resultStr   " + resultStr);
        // The first half must be acknowledged with "000000" before the second is sent; an accepted
        // second half gives 999, which readCard counts as success and sendSD reports as 0.
        if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
            datas2 = g.d(g.f(secondHalf));
            retu1 = eidSendOUT(datas2);
            i.a("     getData   retu1 " + retu1);
            i.a("");
            String resultStr1 = g.b(retu1);
            i.a("  resultStr1   " + resultStr1);
            if (!TextUtils.isEmpty(resultStr1) && resultStr1.equals("")) {
                result = 999;
            } else {
                if (resultStr1.equals("22003")||resultStr1.equals("20002")) {
                    resultStr1="-"+resultStr1;
                }
                i.a(" 错误码  resultStr  datas2 " + resultStr1);
                result = Integer.parseInt(resultStr1.replaceAll("", "-"));
            }
        } else {
            if (resultStr.equals("22003")||resultStr.equals("20002")) {
                resultStr="-"+resultStr;
            }
            i.a(" 错误码  resultStr  datas1 " + resultStr);
            result = Integer.parseInt(resultStr.replaceAll("", "-"));
        }
        return result;
    }

    /**
     * 上送业务数据
     */
    private int sendECBizData(final String mcid, final String reqid, final String seid, final long time) {
        i.a("timo:" + mcid);
        i.a("timo:" + reqid);
        i.a("timo:" + seid);
        StringBuffer sb = new StringBuffer("04");
        String seidstr = encryptJNI("", 2, mkeynum);
        sb.append(seidstr);//加密后设备的SN
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(g.f(mcid + reqid + seid));
        sb.append(g.a(time));
        sb.append("");
        sb.append(didTime);
        // didflag+"0" concatenates, so it yields "00" or "10", not an arithmetic sum.
        sb.append(didflag+"0");
        i.a("     busydata     sb    " + sb.toString());
        byte[] datas1 = g.d(sb.toString());
        String resultStr = eidSendOUT(datas1);
        i.a("     busydata     sb retu   " + resultStr);
        if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
        } else {
            if (resultStr.equals("22003")||resultStr.equals("20002")) {
                resultStr="-"+resultStr;
            }
            i.a(" 错误码  resultStr  2 " + resultStr);
            return Integer.parseInt(resultStr.replaceAll("", "-"));
        }
        return 0;
    }

    /**
     * Same payload as sendECBizData, used by the wallet flow; here a parse exception goes to the
     * caller's catch in readWEBECFun, which posts -53001.
     */
    private int sendBizData(final String mcid, final String reqid, final String seid, final long time) {
        StringBuffer sb = new StringBuffer("04");
        String seidstr = encryptJNI("", 2, mkeynum);
        sb.append(seidstr);//加密后设备的SN
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(g.f(mcid + reqid + seid));
        sb.append(g.a(time));
        sb.append("");
        sb.append(didTime);
        sb.append(didflag+"0");
        i.a("     sendBizData     sb    " + sb.toString());
        String resultStr = eidSendOUT(g.d(sb.toString()));
        i.a("     sendBizData     sb retu   " + resultStr);
        if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
            return 0;
        }
        if (resultStr.equals("22003")||resultStr.equals("20002")) {
            resultStr="-"+resultStr;
        }
        i.a(" 错误码  resultStr  2 " + resultStr);
        return Integer.parseInt(resultStr.replaceAll("", "-"));
    }

    /**
     * Same normalisation as the inline copies elsewhere: transport codes 22003 and 20002 become
     * negative before parsing.
     */
    private int doErrorCodeToInt(String code) {
        if (code.equals("22003")||code.equals("20002")) {
            code="-"+code;
        }
        i.a("" + code);
        return Integer.parseInt(code.replaceAll("", "-"));
    }

    /**
     * Set by splitReqID and appended to every business payload and to readCardJNI.
     */
    public String didTime = "";

    private void onRead() {
        if (mHandler != null) {
            Message message = new Message();
            message.what = READ_CARD_READING;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Opens a new socket to the backend with a 3 s connect timeout, a 5 s read timeout and Nagle
     * disabled. It returns 0 on success, -20002 for a SocketException other than ConnectException,
     * and -20001 for everything else, including a connect timeout, since SocketTimeoutException is
     * not a SocketException.
     */
    private int tcpInit(String severIP, int severPort) {
        int code = 0;
        try {
            i.a(" tcpInit  serverIP " + severIP + "    serverPort  " + severPort);
            msocket = new Socket();
            msocket.connect(new InetSocketAddress(severIP, severPort), 3000);//3s连接超时,报异常
            // connect throws rather than returning on a timeout, so this second attempt runs only
            // if the first one returned without connecting.
            if (!msocket.isConnected()) {
                msocket.connect(new InetSocketAddress(severIP, severPort), 2000);//2s连接超时,报异常
            }
            msocket.setSoTimeout(5000);//设置下次读取完格5s后服务器无数据就报异常;
            msocket.setTcpNoDelay(true);
            socketOut = msocket.getOutputStream();
            socketIn = msocket.getInputStream();
        } catch (ConnectException co) {
            code = -20001;
        } catch (UnknownHostException un) {
            code = -20001;
        } catch (SocketException ss) {
            code = -20002;
        } catch (Exception ee) {
            i.a("  tcp init Exception： " + ee.toString());
            code = -20001;
        }
        return code;
    }

    public byte[] ipport = new byte[6];
    /**
     * Shared by eidSendOUT and tcpSend; a single read captures at most 1423 bytes of a reply.
     */
    public byte[] recv_buf = new byte[1423];
    public int testPort = 0;
    public String mimei = "";
    public int imgType = 1;
    public int idData = 0;

    public String mdid = "";

    public boolean socketType = true;
    public boolean scFlag=true;
    public NfcB isodep = null;
    public int jnilog=0;
    public int readtimes = 1;
    /**
     * Passed to readCardJNI as its length argument; default 128, changed through setReadLength.
     */
    public int mlen = 128;

    public void setReadLength(int len) {
        mlen = len;
    }

    public int mreadtimes = 1;//读卡总次数
    /**
     * Checked at the top of each readCard attempt and again after the loop.
     */
    public boolean release;//线程结束标识

    /**
     * Only clears the stop flag; it does not start a read.
     */
    public void startReadCard() {
        this.release = false;
    }

    /**
     * Takes effect at the next loop check in readCard; a send or read already in progress is not
     * interrupted.
     */
    public void stopReadCard() {
        this.release = true;
    }

    public int readnum = 0;
    public final int CLIENT_HELLO_ERROR = 6000;
    /**
     * 0 means the constructor arguments passed; a negative value is the code every read entry
     * point reports before doing anything.
     */
    public int initCode=0;
    /**
     * True for the NFC entry points and false after ReadCard; it picks the path in apduFun and
     * decides whether failure handling touches the NfcB link.
     */
    public boolean readFlag = true;//默认NFC读卡
    /**
     * Set by hanStart and cleared by failure handling or at the end of readCard; ReadCard does
     * nothing while it is true.
     */
    public boolean reading = false;
    public int walletPORT = 10999;//钱包服务端口号

    public void setReadAlways(boolean a) {
        this.readAlways = a;
    }

    /**
     * When true, mreadtimes no longer ends the loop, and readCard retries until success, a failed
     * connection or release.
     */
    public boolean readAlways = false;

    /**
     * 读卡接口
     */
    public void NfcReadCard(Intent intent) {
        mIntent = intent;
        readFlag = true;
        try {
            starttime = System.currentTimeMillis();
            if (TextUtils.isEmpty(mip)) {
                hanFailed(-13010);//IP 地址无效或错误;
                return;
            }
            if (initCode<0) {
                if (mHandler != null) {
                    hanFailed(initCode);
                }
                return;
            }
            if (isodep != null && isodep.isConnected()) {
                i.a("");
            } else {
                if (mIntent == null) {
                    hanFailed(-53006);//NFC 标签为空；
                    return;
                }
                hanStart();
                i.a("   EIDReadCardJNI   NfcReadCard 2 ");
                // An intent without a tag extra gives a null tag, which throws here and is
                // reported as -53002.
                Tag tag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                boolean foundTech = false;
                for (int i = 0; i < tag.getTechList().length; i++) {
                    if (tag.getTechList()[i].equals(NfcB.class.getName())) { // B
                        foundTech = true;
                    }
                }

                // Only NfcB tags are accepted; any other tag fails with -93002.
                if (foundTech) {
                    isodep = NfcB.get(tag);
                    isodep.connect();
                    mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
                } else {
                    hanFailed(-93002);
                }
            }
        }
        catch (SecurityException se) {
            i.a(" SecurityException : " + se.toString());
            hanFailed(-13002);
        }
        catch (Exception ex) {
            hanFailed(-53002);
        }
    }

    /**
     * Tag-based NFC entry used by reader mode. Unlike the intent variant it reports most failures
     * through hanFailedN, which leaves the socket alone, and it sets starttime only after the tag
     * has been accepted.
     */
    public void NfcReadCard(Tag tag) {
        try {
            readFlag = true;
            if (TextUtils.isEmpty(mip)) {
                hanFailedN(-13010);//IP 地址无效或错误;
                return;
            }
            if (initCode<0) {
                if (mHandler != null) {
                    hanFailedN(initCode);
                }
                return;
            }
            if (isodep != null && isodep.isConnected()) {
                i.a("");
                return;
            }
            if (tag == null) {
                hanFailedN(-53006);//NFC 标签为空；
                return;
            }
            hanStart();
            i.a("   EIDReadCardJNI   NfcReadCard 2 ");
            boolean foundTech = false;
            for (int i = 0; i < tag.getTechList().length; i++) {
                if (tag.getTechList()[i].equals(NfcB.class.getName())) { // B
                    foundTech = true;
                }
            }
            if (foundTech) {
                starttime = System.currentTimeMillis();
                isodep = NfcB.get(tag);
                isodep.connect();
                i.a("    NfcReadCard  mreqid  " + mlen + "" + mip);
                mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
            } else {
                hanFailedN(-93002);
            }
        }
        catch (SecurityException se) {
            hanFailed(-13002);
        }
        catch (Exception ex) {
            hanFailedN(-53002);
        }
    }

    /**
     * Sends one command through apduFun and returns g.b of the reply; an empty reply posts
     * READ_CARD_FAILED with -1 directly, without any teardown, and returns "".
     */
    public String eidApdu(byte[] cmd) {
        try {
            i.a("" + g.b(cmd) + "     " + isodep);
            byte[] out = apduFun(cmd);
            if (out != null && out.length > 0) {
                i.a("" + g.b(out));
                return g.b(out);
            }
            if (mHandler != null) {
                Message localMessage = new Message();
                localMessage.what = READ_CARD_FAILED;
                localMessage.arg1 = -1;
                mHandler.sendMessage(localMessage);
            }
            return "";
        } catch (Exception e) {
            i.a("    apdu   Exception :    " + e.toString());
            return "";
        }
    }

    /**
     * Opens file 0x010F on the card, signs challenge through card.a with the given key and returns
     * the bytes. A CardServiceException is logged and gives null; other exceptions are rethrown.
     * The stream is closed in finally on every path.
     */
    public byte[] signData(a0 card, byte[] challenge, PublicKey publicKey) throws Exception {
        InputStream in = null;
        try {
            in = card.a((short) 0x010F);
            return card.a(publicKey, "", "", challenge).a();
        } catch (CardServiceException ec) {
            i.a("~~~~~~~~读卡错误  15  signData   CardServiceException   " + ec.geteIDMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            //一定要关闭
            if (in != null) {
                in.close();
            }
        }
        return null;
    }

    /**
     * Runs on the worker thread started by readTravel. It builds a CardService over the NFC link
     * or the callback, opens the a0 session with the document data, and leaves the rest to
     * getSODFile. Any failure is reported as -53001.
     */
    private void readPassport(String idnum, String birthDay, String validity) {
        try {
            CardService cs = null;
            // readTravelType picks the transport: tisoDep for the tag entry point, mcallback for
            // the callback entry point.
            if(readTravelType){
                cs = CardService.getInstance(tisoDep);
            }else {
                cs = CardService.getInstance(mcallback);
            }
            ps = new a0(cs,
                    256,
                    200,
                    false,
                    false);
            ps.open();
            ps.a(false);
            v mrzInfo;
            mrzInfo = new v(idnum, birthDay, validity);
            ps.a(mrzInfo);
            getSODFile();
        } catch (IOException api) {
            i.a("~~~~~~~~读卡错误   IOException   ");
            hanFailed(-53001);
        } catch (CardServiceException ec) {
            i.a("~~~~~~~~读卡错误    CardServiceException   ");
            hanFailed(-53001);
        } catch (Exception e) {
            i.a("~~~~~~~~读卡错误    Exception   ");
            hanFailed(-53001);
        }
    }

    public a0 ps = null;

    /**
     * Reads file 0x011D, parses it with n0 and loads every data group whose number is a key of its
     * map into one JSON object. addStr then sends and reports the result. The file stream is
     * closed even if addStr throws, and the travel link is closed afterwards.
     */
    private void getSODFile() throws Exception {
        JSONObject jsonOBJ = new JSONObject();
        InputStream fileIn = ps.a((short) 0x011D);
        try {
            n0 SOD = new n0(fileIn);
            i.a("" + SOD.toString());
            Map<Integer, byte[]> dgs = SOD.d();
            Set<Integer> dgLabels = dgs.keySet();
            if (dgLabels != null) {
                for (Integer key : dgLabels) {
                    i.a("  SODFile key  " + key + "  value " + g.b(dgs.get(key)));
                    readDGFile(key, jsonOBJ);
                }
            }
            i.a("  json   1  " + jsonOBJ.toString());
            i.a("  json  all  " + jsonOBJ.toString());
            addStr(jsonOBJ);
        } finally {
            if (fileIn != null) {
                fileIn.close();
            }
        }
        try {
            if (tisoDep != null) {
                if (tisoDep.isConnected()) {
                    tisoDep.close();
                } else {
                    tisoDep = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keep the last text read for each data group and for the file 0x011D; readDGFile and addStr
     * write them as they build the JSON.
     */
    public String dg1 = "";
    public String dg2 = "";
    public String dg3 = "";
    public String dg4 = "";
    public String dg5 = "";
    public String dg6 = "";
    public String dg7 = "";
    public String dg8 = "";
    public String dg9 = "";
    public String dg10 = "";
    public String dg11 = "";
    public String dg12 = "";
    public String dg13 = "";
    public String dg14 = "";
    public String dg15 = "";
    public String dg16 = "";
    public String sod = "";

    /**
     * Adds file 0x011D, mcid, a timestamp and reqID (mcid + mreqid + tSeid), then a check_sign
     * object with an 8-byte random challenge and its signature. It sends the JSON with tcpConn and
     * reports success with treqID or failure with the code.
     */
    private void addStr(JSONObject jsonOBJ) throws Exception {
        jsonOBJ.put("", sod = getFileString(ps, (short) 0x011D));
        jsonOBJ.put("", mcid);
        jsonOBJ.put("", System.currentTimeMillis());
        jsonOBJ.put("reqID", mcid + mreqid + tSeid);
        //挑战数据
        byte[] challenge = random8();
        PublicKey pk = null;
        // pk is always null here, so signData receives no public key.
        byte[] sign = signData(ps, challenge, pk);
        i.a("  addStr  15 sign   " + sign);
        String challengeStr = g.b(challenge);
        String signStr = g.b(sign);
        JSONObject checkSign = new JSONObject();
        checkSign.put("challenge", challengeStr);
        checkSign.put("signature", signStr);
        jsonOBJ.put("check_sign", checkSign);
        i.a(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + jsonOBJ.toString());
        i.a(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + jsonOBJ.toString());
        int reCode = tcpConn(jsonOBJ.toString());
        i.a("" + reCode+"   treqID  "+treqID);
        try {
            // The summary goes over the socket that tcpConn left open, so it must run before
            // closeTcpsocket.
            sendSD(reCode, "1");
            closeTcpsocket();
            if (tisoDep != null) {
                if (tisoDep.isConnected()) {
                    tisoDep.close();
                } else {
                    tisoDep = null;
                }
            }
        } catch (Exception e) {
            // A close failure replaces the code even after a successful send, so the client then
            // gets -54003 instead of success.
            reCode= -54003;//建立通讯socket异常。
        }

        if (reCode > 0) {
            i.a("" );
            hanSuccess(treqID);
        } else {
            i.a("" + reCode);
            hanFailed(reCode);
        }
    }

    /**
     * Opens a socket, announces the chunk count through sendTravelBizData, then sends g.f(input)
     * in 2000-character chunks, each encrypted natively and acknowledged with "000000". Success
     * stores treqID and returns 999.
     */
    private int tcpConn(String input) {
        i.a(" tcpConn 16进制原串  length  " + input.length());
        String cmd16 = g.f(input);
        // num+1 chunks are sent: 4500 characters give chunks of 2000, 2000 and 500, while exactly
        // 4000 gives a last chunk that is empty.
        int num = cmd16.length() / 2000;
        int rtn = -1;
        String encryptStr = "";
        String sdStr = "";
        i.a("" + cmd16);
        i.a(" tcpConn length    " + cmd16.length() + "   num  " + num);

        try {
            rtn = tcpInit(mip, mport);
            i.a("" + rtn);
            if (rtn == 0) {
                rtn = sendTravelBizData(mcid, mreqid, tSeid, System.currentTimeMillis(),    num);
                if (rtn == 0) {
                    for (int index = 0; index < num + 1; index++) {
                        String data = "";
                        if (index == num) {
                            data = cmd16.substring(index * 2000, cmd16.length());
                        } else {
                            data = cmd16.substring(index * 2000, (index + 1) * 2000);
                        }
                        i.a("  tcpConn   encryptStr 原文 :" + data);
                        encryptStr = encryptJNI(data, 1, mkeynum);
                        // A native result shorter than 10 characters is taken as a numeric error
                        // code; a non-numeric one throws and ends in the catch with -1.
                        if (encryptStr.length() < 10) {
                            return Integer.parseInt(encryptStr);
                        }
                        i.a(" tcpConn encryptStr " + index + "" + encryptStr);
                        sdStr = tcpSend(g.d(encryptStr));
                        i.a(" tcpConn encryptStr 输出  " + sdStr);
                        if (!"000000".equals(sdStr)) {
                            String resultStr = sdStr;
                            if (sdStr.equals("22003")||sdStr.equals("20002")) {
                                resultStr = "-" + resultStr;
                            }
                            i.a(" 错误码  resultStr  datas1 " + resultStr);
                            return Integer.parseInt(resultStr.replaceAll("", "-"));
                        }
                    }
                } else {
                    return rtn;
                }
                i.a("" + rtn);
                if (rtn == 0) {
                    treqID = mreqid;
                    return 999;
                }
            } else {
                return rtn;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return -1;
    }

    /**
     * Data group n is read from file id 0x0100 + n, so group 11 uses 0x010B; group 2 is read only
     * when timg is set, and keys outside 1–16 are skipped.
     */
    private void readDGFile(Integer key, JSONObject jsonOBJ) throws Exception {
        switch (key) {
            case 1:
                jsonOBJ.put("dg1_str", dg1 = getFileString(ps, (short) 0x0101));
                break;
            case 2:

                if (timg) {
                    dg2 = getFileString(ps, (short) 0x0102);
                    i.a("" + dg2.length());
                    jsonOBJ.put("dg2_str", dg2);
                }

                break;
            case 3:
                jsonOBJ.put("dg3_str", dg3 = getFileString(ps, (short) 0x0103));
                break;
            case 4:
                jsonOBJ.put("dg4_str", dg4 = getFileString(ps, (short) 0x0104));
                break;
            case 5:
                jsonOBJ.put("dg5_str", dg5 = getFileString(ps, (short) 0x0105));
                break;
            case 6:
                jsonOBJ.put("dg6_str", dg6 = getFileString(ps, (short) 0x0106));
                break;
            case 7:
                jsonOBJ.put("dg7_str", dg7 = getFileString(ps, (short) 0x0107));
                break;
            case 8:
                jsonOBJ.put("dg8_str", dg8 = getFileString(ps, (short) 0x0108));
                break;
            case 9:
                jsonOBJ.put("dg9_str", dg9 = getFileString(ps, (short) 0x0109));
                break;
            case 10:
                jsonOBJ.put("dg10_str", dg10 = getFileString(ps, (short) 0x010A));
                break;
            case 11:
                jsonOBJ.put("dg11_str", dg11 = getFileString(ps, (short) 0x010B));
                break;
            case 12:
                jsonOBJ.put("dg12_str", dg12 = getFileString(ps, (short) 0x010C));
                break;
            case 13:
                jsonOBJ.put("dg13_str", dg13 = getFileString(ps, (short) 0x010D));
                break;
            case 14:
                jsonOBJ.put("dg14_str", dg14 = getFileString(ps, (short) 0x010E));
                break;
            case 15:
                jsonOBJ.put("dg15_str", dg15 = getFileString(ps, (short) 0x010F));
                break;
            case 16:
                jsonOBJ.put("dg16_str", dg16 = getFileString(ps, (short) 0x0110));
                break;
            default:
                break;
        }
    }

    /**
     * A CardServiceException gives "", so an unreadable group is sent as an empty string instead
     * of ending the read; other exceptions go to readPassport, which reports -53001. The null
     * check after g.a only decides whether to close the stream.
     */
    private String getFileString(a0 ps, short fid) throws Exception {
        try {
            String str = "";
            InputStream in = ps.a(fid);
            str = g.a(in);
            if (in != null) {
                in.close();
                return str;
            }
            return "";
        } catch (CardServiceException ec) {
            i.a("~~~~~~~~读卡错误  getDGInputStream   CardServiceException   " + ec.geteIDMessage());
            ec.printStackTrace();
        }
        return "";
    }

    /**
     * A fresh 8-byte challenge from SecureRandom on each call.
     */
    private byte[] random8() {
        byte[] out = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(out);
        return out;
    }

    //    TCP发送报文
    private String tcpSend(byte[] encryptStr) {
        String rtnStr = "";
        String inStr = "";
        String rcvStr = "";
        byte[] rcvbt;
        try {
            inStr = g.b(encryptStr);
            i.a("    tcpSend   in    " + inStr);
            rtnStr = "-22003";//TCP发送异常
        } catch (Exception e4) {
            return rtnStr;
        }
        try {
            Arrays.fill(recv_buf, (byte) 0x00);//清空recv_buf 值
            // sendcardtran swallows write errors, so a failed write shows up only as the read
            // failing or timing out.
            sendcardtran(socketOut, encryptStr);
            msocket.setSoTimeout(5000);//设置下次读取完格5s后服务器无数据就报异常;
            int relen = socketIn.read(recv_buf);
            rcvbt = new byte[relen];
            System.arraycopy(recv_buf, 0, rcvbt, 0, relen);
            rcvStr = g.b(rcvbt).toString();
            // Every reply goes through splitDIDFirstData, which may change mreqid and turn a DID
            // reply into "000000".
            String result = splitDIDFirstData(rcvStr);
            i.a("" + result);
            i.a("  tcpSend  st out  " + result + "   relen   " + relen);
            return result;
        } catch (SocketException ss) {
            return "-20002";
        } catch (IOException e2) {
            return rtnStr;
        } catch (Exception e3) {
            try {
                i.a(" tcpSend Send OUT Exception:  " + e3.toString());
            } catch (Exception e4) {
            }
            return "-1";
        }
    }

    //    Socket发送报文
    public String eidSendOUT(byte[] encryptStr) {
        String rtnStr = "";
        String inStr = "";
        String rcvStr = "";
        byte[] rcvbt;
        try {
            inStr = g.b(encryptStr);
            i.a("    eidSendOUT   in    " + inStr);
            try {
                Arrays.fill(recv_buf, (byte) 0x00);//清空recv_buf 值
                long sttime = System.currentTimeMillis();
                sendcardtran(socketOut, encryptStr);
                msocket.setSoTimeout(5000);//设置下次读取完格5s后服务器无数据就报异常;
                // A single read, so the reply is whatever that call returns, up to the 1423 bytes
                // of recv_buf.
                int relen = socketIn.read(recv_buf);
                i.a(" eidSendOUT  relen:   " + relen + "     recv_buf  " + g.b(recv_buf));
                rcvbt = new byte[relen];
                System.arraycopy(recv_buf, 0, rcvbt, 0, relen);
                rcvStr = g.b(rcvbt).toString();
                i.a("" + rcvStr + "   st length  " + rcvStr.length());
                rtnStr = splitDIDFirstData(rcvStr);
                i.a("" + rtnStr);
                i.a("  eidSendOUT  st out  " + rtnStr + "   relen   " + relen + "   etime  " + (System.currentTimeMillis() - sttime));
            } catch (SocketException ss) {
                return g.b("20002".getBytes());
            } catch (IOException e2) {
                return g.b("22003".getBytes());
            } catch (NegativeArraySizeException e2) {
                return g.b("22003".getBytes());
            } catch (Exception e3) {
                i.a("  Send OUT Exception:  " + e3.toString());
                return "";
            }
        } catch (Exception e4) {
            rtnStr = "";
        }
        i.a("   st value  " + rtnStr);
        return rtnStr;
    }

    //    Send by outputstream
    private void sendcardtran(OutputStream out, byte[] cmd) {
        if (cmd != null && out != null) {
            try {
                out.write(cmd, 0, cmd.length);
                out.flush();
            } catch (IOException e) {
                i.a("" + e.getMessage());
            }
        }
    }

    /**
     * 重新拼接请求ID：前8位加解密出的设备标识
     *
     * @param context 上下文实例
     * @return 重新计算过的请求ID，失败时返回null
     */
    private String splitReqID(Context context) {
        String getcode = "";
        try {
            getcode = g.a(context, mdid,snType);
            i.a("splitReqID   reqid  " + getcode);
            if (TextUtils.isEmpty(getcode)) {
                hanFailed(-13004);//注册异常
                return null;
            }
            if (getcode.length() > 25) {
                didflag=1;
                String reqidjm="";
                i.a("  splitReqID 解密前    " + getcode.substring( 8));
                reqidjm=g.b(SM4DecryptJNI(getcode.substring( 8),1));
                i.a("  splitReqID 解密文件数据 1   " + reqidjm);
                // With 30 decrypted characters, mimei is [0,17), didTime is [17,29) and the last
                // character is dropped. Fewer than 17 characters throw and end in -13004.
                i.a("  splitReqID 解密文件数据   2   " + reqidjm.substring(0,reqidjm.length()-1));
                mimei =reqidjm.substring(0,17);
                mreqid=getcode.substring(0,8)+mimei;
                didTime=reqidjm.substring(17,reqidjm.length()-1);
                return mreqid;
            } else if (getcode.contains("")){//新注册
                didflag=1;
                didTime="";
                mreqid=getcode;
                mimei="";
                return getcode;
            }else{
                didflag=0;
                didTime="";
                mreqid=getcode;
                mimei=getcode.substring( 8);
                return getcode;
            }
        } catch (Exception ex) {
            i.a("splitReqID:" + ex.getMessage());
            hanFailed(-13004);//注册异常
        }
        return null;
    }

    //格式化
    public static String formatNUM(int number) {
        DecimalFormat dd = new DecimalFormat("00");
        return dd.format(number);
    }


    /**
     * Asks reader mode for every tag family plus barcodes; NfcReadCard(Tag) then rejects anything
     * without NfcB.
     */
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A |
            NfcAdapter.FLAG_READER_NFC_B |
            NfcAdapter.FLAG_READER_NFC_F |
            NfcAdapter.FLAG_READER_NFC_V |
            NfcAdapter.FLAG_READER_NFC_BARCODE;

    /**
     * 注册 Enabling Reader Mode
     */
    public void enableReaderMode(NfcAdapter nfcAdapter,
                                 Activity mActivity) {
        mNfcAdapter = nfcAdapter;
        this.mActivity = mActivity;
        readFlag = true;
        if (nfcAdapter == null) {
            hanFailedN(-53012);
            return;
        } else if (mActivity == null) {
            hanFailedN(-53013);
            return;
        }
        Bundle options = new Bundle();
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
        if (mNfcAdapter != null) {
            //回调函数
            mNfcAdapter.enableReaderMode(this.mActivity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    NfcReadCard(tag);
                }
            }, READER_FLAGS, options);
        }
    }

    /**
     * 卸载 Disabling Reader Mode
     */
    public void disableReaderMode() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableReaderMode(this.mActivity);
        }
    }

    /**
     * Posts one query to the backend at mip on walletPORT. Type 0 is a SignPass query counted in
     * signNum and tagged "sign"; type 1 is an EcertResult query counted in ecNum and tagged
     * "dataquery". myHttpConnectionCallBack handles the reply, and a failure while building the
     * request is only printed.
     */
    private void doHTTP(String serialNumber, int type) {
        try {
            String url = "http://" + mip + ":" + walletPORT + "/idocr-dataquery/query/signpass.do";
            JSONObject object = new JSONObject();
            if (type == 0) {
                signNum++;
                object.put("queryType", "SignPass");
            } else {
                ecNum++;
                object.put("queryType", "EcertResult");
            }
            object.put("serialNumber", serialNumber);
            c.b().c(url).b(type == 0 ? "sign" : "dataquery").a(object.toString()).a(myHttpConnectionCallBack).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //打开钱包页面
    private void openWallet(String url, String data, int type) {
        String uri = url + data;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        thiscontext.startActivity(intent);
        if (type == 0) {
            ecHandler.sendEmptyMessageDelayed(WALLET_PASS, 1000L);
            return;
        }
        ecHandler.sendEmptyMessageDelayed(WALLET_SIGN_PASS, 3000L);
    }

    /**
     * reading is set only when a client handler exists.
     */
    private void hanStart() {
        if (mHandler != null) {
            reading = true;
            Message localMessage = new Message();
            localMessage.what = READ_CARD_START;
            mHandler.sendMessage(localMessage);
        }
    }

    private void hanSuccess(String reqid) {
        i.a("");
        if (mHandler != null) {
            Message localMessage = new Message();
            localMessage.what = READ_CARD_SUCCESS;
            localMessage.obj = reqid;
            mHandler.sendMessage(localMessage);
        }
    }

    /**
     * Full failure teardown: it closes and nulls the NfcB link in NFC mode, closes the travel link
     * and the socket, then posts READ_CARD_FAILED. Close errors are ignored so the message is
     * always posted.
     */
    private void hanFailed(int errorcode) {
        try {
            reading = false;
            i.a("" + errorcode);
            if (readFlag) {
                if (isodep != null) {
                    if (isodep.isConnected()) {
                        isodep.close();
                    }
                    isodep = null;
                }
            }
            closeTravelIsoDep();
            closeTcpsocket();
        } catch (Exception e) {
            //ignore Exceptions;
        }

        if (mHandler != null) {
            Message localMessage = new Message();
            localMessage.what = READ_CARD_FAILED;
            localMessage.arg1 = errorcode;
            mHandler.sendMessage(localMessage);
        }
    }

    /**
     * Lighter teardown used before a read really starts. The socket stays open, and a connected
     * NfcB link is closed but keeps its reference, while an unconnected one is dropped.
     */
    private void hanFailedN(int errorcode) {
        try {
            reading = false;
            i.a("" + errorcode);
            if (readFlag) {
                if (isodep != null) {
                    if (isodep.isConnected()) {
                        isodep.close();
                    } else {
                        isodep = null;
                    }
                }
            }
            closeTravelIsoDep();
        } catch (Exception e) {
            //ignore Exceptions;
        }

        if (mHandler != null) {
            Message localMessage = new Message();
            localMessage.what = READ_CARD_FAILED;
            localMessage.arg1 = errorcode;
            mHandler.sendMessage(localMessage);
        }
    }

    //发送流程日志
    private String sendSD(int result1, String msg) {
        String retuStr = "";
        try {
            String SD = "";
            long endTime=System.currentTimeMillis() ;
            long etime = endTime - starttime;
            endtime=etime;
            SD = f.a(thiscontext, mcid, mreqid, starttime, (result1 != 999) ? result1 : 0, etime, msg,didflag);
            i.a("" + SD);
            String sd2str = "";
            if ("0".equals(msg)) {
                sd2str = "" + g.f(SD);
                sd2str = encryptJNI(sd2str, 1, mkeynum);
            }else if ("1".equals(msg)) {
                sd2str = "" + g.f(SD);
                sd2str = encryptJNI(sd2str,  1, mkeynum);
            } else {
                sd2str = "" + encryptJNI(g.f(SD), 1, mkeynum);
            }
            i.a("  sendSD  str = " + sd2str);
            retuStr = eidSendOUT(g.d(sd2str));
            i.a("  sendSD  sdStr = " + retuStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retuStr;
    }

    /**
     * A connected link is closed but keeps its reference; an unconnected one is dropped. Either
     * way the next readTravel sees no connected link.
     */
    private void closeTravelIsoDep() throws IOException {
        if (tisoDep != null) {
            if (tisoDep.isConnected()) {
                tisoDep.close();
            } else {
                tisoDep = null;
            }
        }
    }

    /**
     * l.b of idnum + birthday + validity, sent in the travel registration payload.
     */
    public String SM3Str;
    /**
     * Request id reported on travel success; tcpConn copies mreqid into it only after every chunk
     * is acknowledged.
     */
    public String treqID;
    public long time;
    /**
     * 0 or 1 as set by splitReqID; it appears in payloads as "00" or "10" and is passed to
     * readCardJNI and f.a.
     */
    public int didflag=0;

    //处理服务端返回的首条DID数据
    private String splitDIDFirstData(String str) {
        i.a("" + str);
        if (!TextUtils.isEmpty(str) && str.length() == 38 && (str.startsWith("000000")||str.startsWith(""))) {
            i.a(""+str);
            i.a(""+str.substring(6, 31));
            byte[] getsz = SM4DecryptJNI(str.substring(6), 0);
            String getszJm = g.b(getsz);
            i.a(""+getszJm);
            String datas1 = encryptJNI(getszJm, 3, mkeynum);
            i.a("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  " + datas1);
            try {
                mdid = getszJm.substring(0, 17);
                i.a("  splitDIDFirstData mdid  " + mdid);
                h.d(datas1);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
            // If taking mdid failed above, the previous mdid is used here; an mreqid shorter than
            // 8 characters throws to the caller.
            mreqid = mreqid.replace(mreqid.substring(8), mdid);
            i.a("    splitDIDFirstData mreqid  " + mreqid);
            return "000000";
        }
        i.a("    splitDIDFirstData 2  " + str);
        return str;
    }

    /**
     * Builds mseid from the stored code. A code longer than 32 characters keeps its first 2,
     * decrypts the rest natively (type 1), takes mimei as the first 17 characters and appends
     * g.a(13), since 30 - 17 = 13. Shorter codes get g.a(32 - length) appended. An empty code
     * leaves mseid unchanged; an exception sets it to "".
     */
    private String splitDIDSeid(Context context){
        try {
            String getcode = g.a(context,mdid);
            i.a("splitDIDSeid   seid  " + getcode);
            if(!TextUtils.isEmpty(getcode)){
                if (getcode.length() > 32) {
                    String reqidjm="";
                    i.a("  splitDIDSeid 解密前    " + getcode.substring( 2));
                    reqidjm=g.b(SM4DecryptJNI(getcode.substring( 2),1));
                    i.a("  splitDIDSeid 解密文件数据 1   " + reqidjm);
                    i.a("  splitDIDSeid 解密文件数据 2   " + reqidjm.substring(0,reqidjm.length()-1));
                    mimei =reqidjm.substring(0,17);
                    mseid=getcode.substring(0,2)+mimei+g.a(30-mimei.length());
                    i.a("  splitDIDSeid 解密文件数据 3  mimei " + mimei);
                    i.a("  splitDIDSeid 解密文件数据 4  mseid " + mseid);
                } else {
                    mseid=getcode+g.a(32-getcode.length());
                }
            }
        } catch (Exception e) {
            mseid="";
            e.printStackTrace();
        }
        return  mseid;
    }

    /**
     * Stops readCard at its next check and closes the NfcB link, the travel link and the socket,
     * ignoring errors; reading and the other flags are left as they are.
     */
    public void release(){
        try {
            i.a("release()");
            this.release = true;
            if (readFlag) {
                if (isodep != null) {
                    if (isodep.isConnected()) {
                        isodep.close();
                    }
                    isodep = null;
                }
            }
            closeTravelIsoDep();
            closeTcpsocket();
        } catch (Exception e) {
            //ignore Exceptions;
        }
    }

    /**
     * true: CardService over tisoDep (tag entry point); false: over mcallback (callback entry
     * point).
     */
    public boolean readTravelType = true;

    /**
     * 通过NFC标签读取旅行证件
     */
    public void readTravel(Tag tag,String idnum, String birthday, String validity,boolean timg){
        try {
            starttime = System.currentTimeMillis();
            if (initCode<0) {
                if (mHandler != null) {
                    hanFailed(initCode);
                }
                return;
            }
            if (tag == null) {
                hanFailedN(-53006);//NFC 标签为空；
                return;
            }
            if (TextUtils.isEmpty(idnum)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            if (TextUtils.isEmpty(validity)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            // Birth date and expiry must be exactly 6 characters before j.a checks them; the id
            // number is checked with j.b.
            if (birthday.length() != 6) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (validity.length() != 6) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.b(idnum)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.a(birthday)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.a(validity)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            // A still-connected link from an earlier call is only closed and the call returns
            // without reading or posting anything, so the next call is the one that reads.
            if (tisoDep != null && tisoDep.isConnected()) {
                closeTravelIsoDep();
            } else {
                hanStart();
                readTravelType=true;
                i.a("" + idnum);
                this.timg = timg;
                boolean foundTech = false;
                for (int i = 0; i < tag.getTechList().length; i++) {
                    if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                        foundTech = true;
                    }
                }
                // Only tags that offer IsoDep are accepted; others fail with -93002.
                if (!foundTech) {
                    hanFailed(-93002);
                    return;
                }
                tisoDep = IsoDep.get(tag);
                mreqid= splitReqID(thiscontext);
                if(TextUtils.isEmpty(mreqid)){
                    return;
                }
                tSeid=splitDIDSeid(thiscontext);
                String str = idnum + birthday + validity;
                byte[] datas1 = str.getBytes();
                SM3Str = l.b(datas1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            readPassport(idnum, birthday, validity);
                    }
                }).start();
            }
        }
        catch (SecurityException se) {
            i.a(" SecurityException : " + se.toString());
            hanFailed(-13002);
        }
        catch (Exception ex) {
            i.a("readTravel  Exception :  " + ex.toString());
            hanFailed(-53001);
        }
    }

    public String tSeid;
    /**
     * Travel registration payload: "04", the native device part, "FF", SM3Str, the id fields and
     * time, the chunk count num+1 as hex padded to two digits (num 2 gives "03", num 15 gives
     * "10"), "90", didTime and didflag. It is sent with tcpSend, whose error strings already carry
     * a minus sign.
     */
    private int sendTravelBizData(String mcid, String reqid, String seid, long time, int num){
        String numstr= Integer.toHexString(num+1);
        StringBuffer sb = new StringBuffer("04");
        String seidstr = encryptJNI("", 2, mkeynum);
        sb.append(seidstr);//加密后设备的SN
        sb.append("FF");
        sb.append(SM3Str);
        sb.append(g.f(mcid + reqid + seid));
        sb.append(g.a(time));
        sb.append("");
        sb.append(numstr.length()==1?"0"+numstr:numstr);
        sb.append("90");
        sb.append(didTime);
        sb.append(didflag+"0");
        i.a("     busydata     sb    " + sb.toString());
        byte[] datas1 = g.d(sb.toString());
        String resultStr = tcpSend(datas1);
        i.a("     busydata     sb retu   " + resultStr);
        if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
        } else {
            if (resultStr.equals("22003")||resultStr.equals("20002")) {
                resultStr="-"+resultStr;
            }
            i.a(" 错误码  resultStr  2 " + resultStr);
            return  Integer.parseInt(resultStr.replaceAll("", "-"));
        }
        return 0;
    }

    //电子证照：建立连接、上送待签数据并拉起钱包
    private void readWEBECFun(String mcid, String reqid, String seid, String dataToSign, String dataToBeDisplayed) {
        try {
            i.a("" + mcid + "   reqid=" + reqid + "   seid=" + seid + "   dataToBeDisplayed=" + dataToBeDisplayed
                    + "    dataToSign=" + dataToSign);
            int code = tcpInit(mip, mport);
            if (code != 0) {
                hanFailed(code);
                return;
            }
            int bizCode = sendBizData(mcid, reqid, seid, System.currentTimeMillis());
            if (bizCode != 0) {
                hanFailed(bizCode);
                return;
            }
            ecNum = 0;
            signNum = 0;
            // UUID text without dashes is 32 hex characters; it pairs this session with the later
            // doHTTP polls.
            ecUUID = UUID.randomUUID().toString().replace("-", "");
            i.a("    ecUUID+dataToSign++dataToBeDisplayed   " + ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed);
            i.a("" + g.f(ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed));
            String hexStr = g.f(ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed);
            String encryptStr = encryptJNI(hexStr, 1, mkeynum);
            i.a("web EC    encryptStr=" + encryptStr);
            String result = eidSendOUT(g.d(encryptStr));
            i.a("web EC    result=" + result);
            if (result.equals("")) {
                hanFailed(-22003);
                return;
            }
            byte[] decrypted = SM4DecryptJNI(result, 0);
            i.a("" + decrypted.length);
            String decryptedHex = g.b(decrypted);
            i.a("" + decryptedHex);
            String resultStr = g.b(decryptedHex);
            i.a(" resultStrF resultStrF=" + resultStr);
            StringBuilder builder = new StringBuilder();
            // A decrypted header such as "000000031200" means 3 parts totalling 1200 characters,
            // read from positions 6–8 and from 8 onward.
            if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000") && resultStr.length() > 6) {
                int getNum = Integer.parseInt(resultStr.substring(6, 8));
                int dataLen = Integer.parseInt(resultStr.substring(8));
                i.a("web EC   getNum = " + getNum + "   dataLen = " + dataLen);
                for (int index = 1; index <= getNum; index++) {
                    // Part n is requested with "FFFFFF" plus the two-digit number, e.g.
                    // "FFFFFF01"; a part matching the 6-character error form ends the flow with
                    // that code.
                    String part = eidSendOUT(g.d("FFFFFF" + formatNUM(index)));
                    i.a("" + part);
                    byte[] partBytes = SM4DecryptJNI(part, 0);
                    i.a("" + partBytes.length);
                    String partStr = new String(partBytes, "UTF-8");
                    i.a("" + partStr);
                    if (TextUtils.isEmpty(partStr)) {
                        hanFailed(doErrorCodeToInt(partStr));
                        return;
                    }
                    if (partStr.startsWith("") && partStr.length() == 6) {
                        hanFailed(doErrorCodeToInt(partStr));
                        return;
                    }
                    builder.append(partStr);
                }
                closeTcpsocket();
                i.a("web EC   receiveData = " + builder.toString());
                // The joined parts must have exactly the announced length, otherwise -35006; on a
                // match the wallet opens with type 0 and polling begins.
                if (builder.length() == dataLen) {
                    i.a("web EC   do  wallet 1  ");
                    openWallet(walleturl, builder.toString(), 0);
                    return;
                }
                hanFailed(-35006);
                return;
            }
            if (!TextUtils.isEmpty(result) && result.startsWith("")) {
                i.a("web EC   错误1    ");
                hanFailed(doErrorCodeToInt(result));
                return;
            }
            i.a("web EC   错误2    ");
            hanFailed(doErrorCodeToInt(result));
        } catch (Exception e) {
            hanFailed(-53001);
            e.printStackTrace();
        }
    }

    //电子证照
    public void readWEBECImpl(String dataToSign, String dataToBeDisplayed){
        try {
            i.a("  readWEBECImpl    dataToSign="+dataToSign+"     dataToBeDisplayed="+dataToBeDisplayed);
            i.a(""+ Build.MANUFACTURER);
            if (initCode<0) {
                if(mHandler!=null){
                    hanFailedN(initCode);
                }
                return;
            }
            if (!"".equals(Build.MANUFACTURER)) {
                hanFailed(-93008);
                return;
            }
            if (TextUtils.isEmpty(dataToSign)) {
                hanFailed(-13008);//输入的用户信息为空
                return;
            }
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                hanFailed(-13008);//输入的用户信息为空
                return;
            }
            if (dataToBeDisplayed.length() > 140) {
                hanFailed(-13009);//输入的格式错误
                return;
            }
            hanStart();
            i.a("  readWEBECImpl   读卡开始  ");
            mDataToBeDisplayed=dataToBeDisplayed;
            mDataToSign=dataToSign;
            mreqid= splitReqID(thiscontext);
            if(TextUtils.isEmpty(mreqid)){
                return;
            }
            tSeid=splitDIDSeid(thiscontext);
            ecHandler.sendEmptyMessage(DO_WALLET_EC);
        }
        catch (SecurityException se) {
            i.a("readTravel SecurityException : " + se.toString());
            hanFailedN(-13002);
        }
        catch (Exception ex) {
            i.a("readTravel  Exception :  " + ex.toString());
            hanFailedN(-53001);
        }
    }

    /**
     * Callback entry for card reads. It sets mcallback and switches to callback mode before any
     * check. Reader 0 detects the card type through isCardType, while 1 or 2 force it. The call is
     * ignored while a read is running, and readCard starts through mHan. No initCode or mip check
     * happens here, and unexpected exceptions are dropped without a message.
     */
    public void ReadCard(int reader,VelteFenReadCardCallBack mcallback){
        this.mcallback=mcallback;
        this.readFlag=false;
        try {
            if(mcallback==null){
                hanFailedN(-53020);//不带类型读卡回调接口为空
                return;
            }
            if(reader!=0&&reader!=1&&reader!=2){
                hanFailedN(-13009);//输入的格式错误
                return;
            }
            mIdocrCardType=0;
            if (!reading) {
               if (reader==0){
                   mIdocrCardType = isCardType();
               }else{
                   mIdocrCardType = reader;
               }
               if (mIdocrCardType!=0){
                   hanStart();
                   mseid=splitDIDSeid(thiscontext);
                   i.a("ReadCard mseid = "+mseid);
                   i.a("    NfcReadCard  mreqid  " + mlen);
                   starttime = System.currentTimeMillis();
                   mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
               }else {
                   // Type 0 here means detection threw, so the request fails with -1.
                   hanFailedN(-1);
               }
            }
        }
        catch (SecurityException se) {
            i.a(" SecurityException : " + se.toString());
            hanFailed(-13002);
            return;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Callback variant of readTravel with the same checks; a null callback gives -53006. There is
     * no check for an existing link, since the chip is reached through mcallback.
     */
    public void readTravel(VelteFenReadCardCallBack mcallback,String idnum, String birthday, String validity,boolean timg){
        try {
            i.a("readTravel 调用到了 callback = "+mcallback);
            this.mcallback=mcallback;
            starttime = System.currentTimeMillis();
            if (initCode<0) {
                if (mHandler != null) {
                    hanFailedN(initCode);
                }
                return;
            }
            if (mcallback == null) {
                hanFailedN(-53006);
                return;
            }
            if (TextUtils.isEmpty(idnum)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            if (TextUtils.isEmpty(validity)) {
                hanFailedN(-13008);//输入的用户信息为空
                return;
            }
            if (birthday.length() != 6) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (validity.length() != 6) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.b(idnum)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.a(birthday)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            if (!j.a(validity)) {
                hanFailedN(-13009);//输入的用户信息格式错误
                return;
            }
            hanStart();
            readTravelType=false;
            this.timg = timg;

                mreqid= splitReqID(thiscontext);
                if(TextUtils.isEmpty(mreqid)){
                    return;
                }
                tSeid=splitDIDSeid(thiscontext);
                String str = idnum + birthday + validity;
                byte[] datas1 = str.getBytes();
                SM3Str = l.b(datas1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readPassport(idnum, birthday, validity);
                    }
                }).start();
        }
        catch (SecurityException se) {
            i.a("readTravel SecurityException : " + se.toString());
            hanFailedN(-13002);
        }
        catch (Exception ex) {
            i.a("readTravel  Exception :  " + ex.toString());
            hanFailedN(-53001);
        }
    }
    /**
     * The value is passed to g.a in splitReqID when the stored code is read.
     */
    public void setDeviceType(int type) {
        this.snType = type;
    }

    /**
     * Hex reply cached by the background exchange in apduFun and used once by the next matching
     * command.
     */
    public String authData;
//判断读的二代还是一代
    private int isCardType(){
        byte[] out = new byte[5];
        int reader=0;
        try {
            out = mcallback.transceiveTypeA(new byte[]{});
            i.a("isCardType     " + g.b(out));
            if(out!=null&&out.length>5){
                reader= 2;
            }else{
                reader= 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * Native decryption of hex text; type 0 is used for server replies and type 1 for stored
     * registration codes.
     */
    public native byte[] SM4DecryptJNI(String data, int type);

    /**
     * Native encryption: type 1 for payloads, 2 for the device part of registration, 3 for
     * re-encrypting DID data; results shorter than 10 characters are treated as error codes in
     * tcpConn.
     */
    public native String encryptJNI(String data, int type, int keynum);

    /**
     * Native card read for readCard; a positive return means success and other values are reported
     * as the failure code.
     */
    public native int readCardJNI(String mcid, String mimei, String reqid, int len, long time, int log, int type,
            int didflag, String didTime, int keynum);
}

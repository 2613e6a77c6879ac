/*
 * Encrypts a map of string resource fields with AES in CBC mode and stores the four key parts
 * beside the ciphertexts. encrypt derives four 16-byte parts from the seed, or from a secure
 * random source when the seed is empty. It writes each part as hex under a fixed field name,
 * builds the key from the parts through Keys, and replaces every plain value with the hex of a
 * marker byte, the IV and the ciphertext. The result is a TreeMap, so fields come out sorted by
 * name.
 */
package com.huawei.agconnect.agcp;

import com.android.builder.internal.ClassFieldImpl;
import com.android.builder.model.ClassField;
import com.google.common.collect.Maps;
import com.huawei.agconnect.config.impl.Hex;
import com.huawei.agconnect.config.impl.Keys;
import com.huawei.agconnect.config.impl.SHA;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

class SecurityConfig {
    private static final String RX_NAME = "agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F";
    private static final String RY_NAME = "agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA";
    private static final String RZ_NAME = "agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767";
    private static final String SL_NAME = "agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC";

    static Map<String, ClassField> encrypt(final Map<String, ClassField> plain, String seed)
        throws UnsupportedEncodingException, GeneralSecurityException {
        Map<String, ClassField> encrypted = Maps.newTreeMap();
        byte[] xBytes = getRandom(seed, Type.RX);
        final String x = Hex.encodeHexString(xBytes);
        byte[] yBytes = getRandom(seed, Type.RY);
        final String y = Hex.encodeHexString(yBytes);
        byte[] zBytes = getRandom(seed, Type.RZ);
        final String z = Hex.encodeHexString(zBytes);
        byte[] lBytes = getRandom(seed, Type.SL);
        final String l = Hex.encodeHexString(lBytes);
        // The parts are kept in hex next to the encrypted values so the same key can be rebuilt
        // from the output; plain entries are put afterwards, so one sharing a part's name would
        // replace it.
        encrypted.put(RX_NAME, ClassFields.newString(RX_NAME, x));
        encrypted.put(RY_NAME, ClassFields.newString(RY_NAME, y));
        encrypted.put(RZ_NAME, ClassFields.newString(RZ_NAME, z));
        encrypted.put(SL_NAME, ClassFields.newString(SL_NAME, l));
        SecretKey aesKey = Keys.buildAesKey(xBytes, yBytes, zBytes, lBytes);
        for (Map.Entry<String, ClassField> entry : plain.entrySet()) {
            ClassField classField = entry.getValue();
            // Each value is encrypted separately with its own IV; type and name are kept and only
            // the value becomes hex.
            byte[] bytes = encryptAes128(aesKey, classField.getValue().getBytes("UTF-8"));
            String value = Hex.encodeHexString(bytes);
            encrypted.put(entry.getKey(), new ClassFieldImpl(classField.getType(), classField.getName(), value));
        }
        return encrypted;
    }

    /**
     * Returns a leading 0 byte, then the IV, then the ciphertext. With a 16-byte AES IV and a
     * 5-byte plaintext, PKCS5 padding gives 16 ciphertext bytes, so the result is 1 + 16 + 16 = 33
     * bytes, or 66 hex characters.
     */
    private static byte[] encryptAes128(final SecretKey key, byte[] plain) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed, so the provider generates a random one for CBC, which is read back
        // after doFinal.
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] secret = c.doFinal(plain);
        byte[] iv = c.getIV();
        if (iv == null) {
            throw new GeneralSecurityException("Fail to receive IV.");
        }
        byte[] value = new byte[1 + iv.length + secret.length];
        value[0] = 0;
        System.arraycopy(iv, 0, value, 1, iv.length);
        System.arraycopy(secret, 0, value, 1 + iv.length, secret.length);
        return value;
    }

    enum Type {
        RX,
        RY,
        RZ,
        SL
    }

    /**
     * Fills size bytes from the strong SecureRandom on a separate thread and waits at most three
     * seconds. If the latch has not been counted down by then, including when getInstanceStrong
     * fails, the thread is interrupted and the same array is filled from a default SecureRandom
     * instead.
     */
    static byte[] getSecureRandom(final int size) {
        CountDownLatch signal = new CountDownLatch(1);
        byte[] bytes = new byte[size];
        RandomThread randomThread = new RandomThread(bytes, signal);
        randomThread.start();
        try {
            if (!signal.await(3, TimeUnit.SECONDS)) {
                AGCLogger.warn("await failed, use default random");
                randomThread.interrupt();
                new SecureRandom().nextBytes(bytes);
                return bytes;
            }
        } catch (InterruptedException e) {
            AGCLogger.warn("await InterruptedException");
        }
        return randomThread.getRandom();
    }

    /**
     * Counts the latch down only after the bytes are filled, so a successful await means the
     * shared array is ready.
     */
    static class RandomThread extends java.lang.Thread {
        private final CountDownLatch signal;
        private final byte[] bytes;

        RandomThread(final byte[] bytes, final CountDownLatch signal) {
            this.bytes = bytes;
            this.signal = signal;
        }

        @Override
        public void run() {
            try {
                SecureRandom.getInstanceStrong().nextBytes(bytes);
                signal.countDown();
            } catch (NoSuchAlgorithmException e) {
                AGCLogger.warn("NoSuchAlgorithmException " + e.getMessage());
            }
        }

        public byte[] getRandom() {
            return bytes;
        }
    }

    /**
     * A null or empty seed gives fresh random bytes each call. Otherwise the same seed always gives
     * the same bytes: the 64-character digest is cut into four 16-character slices by ordinal, so
     * RX takes 0-15 and SL takes 48-63. A fifth Type constant would run past the end.
     */
    private static byte[] getRandom(String seed, Type type) {
        if (seed == null || "".equals(seed)) {
            return getSecureRandom(16);
        }
        byte[] ret = new byte[16];
        String sha = null;
        try {
            sha = Hex.encodeHexString(SHA.sha256(seed.getBytes("UTF-8")));
            if (sha.length() == 64) {
                // The part is the UTF-8 encoding of 16 hex characters, not decoded hex, so each of
                // its 16 bytes is a digit or letter character.
                ret = sha.substring(type.ordinal() * 16, type.ordinal() * 16 + 16).getBytes("UTF-8");
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            ret = new byte[16];
        }
        return ret;
    }
}

/*
 * Implements XXTEA-style block encryption over byte arrays. xxteaEncrypt and xxteaDecrypt pack
 * bytes into little-endian ints with bytesToInts, run the int-level cipher in place, and unpack
 * with intsToBytes. The length word is not stored, so output is zero-padded to a multiple of 4
 * bytes. hexToBytes and reverseWordBytes are standalone helpers for hex input and per-word byte
 * order.
 */
package com.ixnotia.dmencryptionlibrary;

class ByteCodec {
    /**
     * Round constant added to sum once per encode cycle and removed once per decode cycle, so the
     * decode loop ends when sum wraps back to exactly 0.
     */
    private static final int DELTA = -1640531527;

    private static byte hexDigitValue(char c) {
        // Maps a hex digit to its position in the digit string, for example 'A' gives 10; callers
        // upper-case input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // Reverses the byte order inside each complete 4-byte word.
    static void reverseWordBytes(byte[] bytes, int count) {
        // Bytes past the last full word are left alone, for example count 6 swaps only bytes 0..3.
        // count must not exceed bytes.length. [1,2,3,4] becomes [4,3,2,1].
        for (int i = 0; i < count / 4; i++) {
            for (int j = 0; j < 2; j++) {
                int index = i * 4 + j;
                int mirror = i * 4 + 4 - j - 1;
                byte temp = bytes[index];
                bytes[index] = bytes[mirror];
                bytes[mirror] = temp;
            }
        }
    }

    static byte[] hexToBytes(String hexStr) {
        char[] chars = hexStr.toUpperCase().toCharArray();
        // A trailing odd character is ignored; "1A" gives one byte, 1<<4 | 10 = 26.
        int length = chars.length / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (hexDigitValue(chars[i * 2]) << 4 | hexDigitValue(chars[(i * 2) + 1]));
        }
        return bytes;
    }

    static byte[] xxteaEncrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // k is indexed 0..3, so the key must be at least 16 bytes; only its first 16 bytes are
        // used.
        return intsToBytes(xxteaEncodeInts(bytesToInts(data, false), bytesToInts(key, false)), false);
    }

    static byte[] intsToBytes(int[] v, boolean includeLength) {
        int n = v.length << 2;
        if (includeLength) {
            // With includeLength, the last int holds the real byte count; a count larger than the
            // int capacity returns null.
            int m = v[v.length - 1];
            if (m > n) {
                return null;
            }
            n = m;
        }
        byte[] bytes = new byte[n];
        int b = 0;
        while (b < n) {
            // Little-endian unpacking: byte b is taken from int b/4, shifted right by 8*(b%4), so
            // {0x04030201} yields 1,2,3,4.
            bytes[b] = (byte) ((v[b >>> 2] >>> ((b & 3) << 3)) & 255);
            b++;
        }
        return bytes;
    }

    static int[] bytesToInts(byte[] bytes, boolean includeLength) {
        int[] out;
        // Rounds up, so 5 bytes need 2 ints, and the last int is zero-padded.
        int n = (bytes.length & 3) == 0 ? bytes.length >>> 2 : (bytes.length >>> 2) + 1;
        if (includeLength) {
            out = new int[n + 1];
            out[n] = bytes.length;
        } else {
            out = new int[n];
        }
        for (int i = 0; i < bytes.length; i++) {
            out[i >>> 2] = ((bytes[i] & 255) << ((i & 3) << 3)) | out[i >>> 2];
        }
        return out;
    }

    static int[] xxteaEncodeInts(int[] v, int[] k) {
        int n = v.length;
        // Fewer words get more cycles: n=1 gives 58, n=2 gives 32.
        int rounds = (52 / n) + 6;
        int z = v[n - 1];
        int sum = 0;
        do {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p = 0;
            while (p < n - 1) {
                int y = v[p + 1];
                // Mutates v in place; z always carries the previously updated word into the next
                // mix.
                v[p] = v[p] + ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((y ^ sum) + (z ^ k[(p & 3) ^ e])));
                z = v[p];
                p++;
            }
            int y = v[0];
            z = v[n - 1] + ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((y ^ sum) + (k[((p & 3) ^ e)] ^ z)));
            v[n - 1] = z;
            rounds--;
        } while (rounds > 0);
        return v;
    }

    static byte[] xxteaDecrypt(byte[] bytes, byte[] key) {
        if (bytes.length == 0) {
            return bytes;
        }
        return intsToBytes(xxteaDecodeInts(bytesToInts(bytes, false), bytesToInts(key, false)), false);
    }

    static int[] xxteaDecodeInts(int[] v, int[] k) {
        int n = v.length;
        int rounds = (52 / n) + 6;
        // Starts from the sum the encoder ended with, with int overflow matching, and runs the
        // words in reverse order.
        int sum = rounds * DELTA;
        int z = v[n - 1];
        int y = v[0];
        do {
            int e = (sum >>> 2) & 3;
            int p = n - 1;
            while (p > 0) {
                z = v[p - 1];
                v[p] = v[p] - (((y ^ sum) + (z ^ k[((p & 3) ^ e)])) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))));
                y = v[p];
                p--;
            }
            z = v[n - 1];
            y = v[0] - (((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((y ^ sum) + (k[(e ^ (p & 3))] ^ z))));
            v[0] = y;
            sum -= DELTA;
        } while (sum != 0);
        return v;
    }
}

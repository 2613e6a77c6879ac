/*
 * Turns fingerprint models into byte records and streams them out in chunks, and rebuilds models
 * from received records, all through static state shared by every caller. Each record is a 4-byte
 * identity, three start-date bytes, three end-date bytes, then one template, so a model with
 * several templates yields several records. getNextData walks the records with curSynced and
 * curIndex, and setIsNext decides whether it advances or repeats the last chunk. clearData is the
 * only reset of the cached records.
 */
package com.synotor.sdk;

import java.util.ArrayList;

class DMFingerprintManager {
	/**
	 * Template bytes per chunk; the 4-byte header makes a full chunk 234 bytes.
	 */
	private static final int LENGTH_PER_PACKAGE = 230;
	private static int curSynced = 0;
	private static ArrayList<DMFingerprintModel> fingerprints = null;
	private static int readedFingerprints = 0;
	private static int readAllFingerprints = 0;
	private static boolean isNext = false;
	private static int bytesNum = 0;
	private static int curIndex = 0;
	private static ArrayList<byte[]> fingerprintDatas = null;
	private static byte[] bytesCache = null;
	private static byte[] sendDataCache = null;
	
	public static void setFingerprints(ArrayList<DMFingerprintModel> fp) {
		fingerprints = fp;
	}
	
	public static ArrayList<DMFingerprintModel> getFingerprints() {
		return fingerprints;
	}
	
	/**
	 * Built on first call and then kept; setFingerprints does not rebuild it, only clearData drops
	 * it.
	 */
	public static ArrayList<byte[]> getFingerprintDatas(){
		if (fingerprintDatas == null) {
			fingerprintDatas = getDatasFromFingerprints();
		}
		return fingerprintDatas;
	}
	
	public static void setCurSynced(int cs) {
		curSynced = cs;
	}
	
	public static int getCurSynced() {
		return curSynced;
	}
	
	public static void clearData() {
		curSynced = 0;
		fingerprints = null;
		isNext = false;
		bytesNum = 0;
		curIndex = 0;
		fingerprintDatas = null;
		bytesCache = null;
		sendDataCache = null;
		readedFingerprints = 0;
		readAllFingerprints = 0;
	}
	
	/**
	 * True just after a record has been fully sent while more remain, with curIndex back at 0 and
	 * curSynced between 1 and size-1. fingerprintDatas must already be built, as it is read
	 * without a null check.
	 */
	public static boolean isNextFinger() {
		if (curSynced < fingerprintDatas.size() && curSynced > 0 && curIndex == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unless setIsNext(true) was called, the previous chunk is returned again, which is null
	 * before any chunk exists. Returns null when no models are set or every record has been sent.
	 */
	public static byte[] getNextData() {
		if (!isNext) {
			return sendDataCache;
		}
		byte[] totalData = null;
		byte[] sendData = null;

		if(fingerprintDatas == null) {
			fingerprintDatas = getDatasFromFingerprints();
			if(fingerprintDatas == null){
				return null;
			}
		}
		if (curSynced >= fingerprintDatas.size()) {
			return null;
		}

		totalData = fingerprintDatas.get(curSynced);

		// The comparison is strict, so a remainder of exactly 230 bytes goes out as the final
		// chunk. For a 500-byte record the chunks carry bytes 0-229 (header 220, 270), 230-459
		// (header 450, 40), then 460-499 (header 490, 0).
		if (totalData.length > curIndex + LENGTH_PER_PACKAGE) {
			sendData = new byte[LENGTH_PER_PACKAGE + 4];
			System.arraycopy(totalData, curIndex, sendData, 4, LENGTH_PER_PACKAGE);
			curIndex += LENGTH_PER_PACKAGE;
			// header: offset without the 10-byte identity/date prefix, then remaining bytes
			System.arraycopy(getBytesFromCurAndRemain(curIndex - 10, totalData.length - curIndex), 0, sendData, 0, 4);
		} else {
			sendData = new byte[4 + totalData.length - curIndex];
			System.arraycopy(totalData, curIndex, sendData, 4, totalData.length - curIndex);
			curIndex = 0;
			curSynced += 1;
			System.arraycopy(getBytesFromCurAndRemain(totalData.length - 10, 0), 0, sendData, 0, 4);
		}
		sendDataCache = sendData;

		// Cleared so later calls repeat this chunk until the caller sets isNext again.
		isNext = false;
		return sendData;
	}
	
	public static void setBytesCache(byte[] b) {
		bytesCache = b;
	}
	
	public static byte[] getBytesCache() {
		return bytesCache;
	}
	
	public static void setBytesNum(int num) {
		bytesNum = num;
	}
	
	public static int getBytesNum() {
		return bytesNum;
	}
	
	public static void setIsNext(boolean flag) {
		isNext = flag;
	}
	
	public static boolean getIsNext() {
		return isNext;
	}
	
	/**
	 * Parses one received record from bytesCache, which must hold at least the 10-byte prefix, and
	 * clears the cache and bytesNum afterwards. The first four bytes are shifted into identity one
	 * per step and matched as a decimal string.
	 */
	public static void setupFingerprintModelFromCache() {
		long identity = 0;
		for (int i = 0; i < 4; i++) {
			identity <<= 8;
			identity += bytesCache[i] & 0xff;
		}
		// Each of the three bytes (year - 2000, month, day) as a two-digit number, as "yyMMdd".
		String startDate = String.format("%02d", (bytesCache[4] & 0xff)) + String.format("%02d", (bytesCache[5] & 0xff)) + String.format("%02d", (bytesCache[6] & 0xff));
		String endDate = String.format("%02d", (bytesCache[7] & 0xff)) + String.format("%02d", (bytesCache[8] & 0xff)) + String.format("%02d", (bytesCache[9] & 0xff));
		boolean saved = false;
		if (fingerprints == null) {
			fingerprints = new ArrayList<DMFingerprintModel>();
		}
		// The template is added to every model with this identity; an existing model keeps its
		// dates.
		for (int i = 0; i < fingerprints.size(); i++) {
			DMFingerprintModel fp = fingerprints.get(i);
			if (fp.identity.equals(identity + "")) {
				if (fp.fingerprintdatas == null) {
					fp.fingerprintdatas = new ArrayList<byte[]>();
				}
				byte[] data = new byte[bytesCache.length - 10];
				System.arraycopy(bytesCache, 10, data, 0, data.length);
				fp.fingerprintdatas.add(data);
				saved = true;
			}
		}
		if (!saved) {
			DMFingerprintModel fp = new DMFingerprintModel();
			fp.identity = "" + identity;
			fp.startDate = startDate;
			fp.endDate = endDate;
			fp.fingerprintdatas = new ArrayList<byte[]>();
			byte[] data = new byte[bytesCache.length - 10];
			System.arraycopy(bytesCache, 10, data, 0, data.length);
			fp.fingerprintdatas.add(data);
			fingerprints.add(fp);
		}
		bytesCache = null;
		bytesNum = 0;

	}

	/**
	 * Returns null when no models are set and skips models without templates. A non-numeric
	 * identity throws NumberFormatException; the parsed long is cut to int. Date bytes are filled
	 * from the first three two-digit pairs only when both dates have six or more characters,
	 * otherwise bytes 4-9 stay zero.
	 */
	private static ArrayList<byte[]> getDatasFromFingerprints() {
		if (fingerprints == null) {
			return null;
		}
		ArrayList<byte[]> fdata = new ArrayList<byte[]>();
		for (int i = 0; i < fingerprints.size(); i++) {
			DMFingerprintModel finger = fingerprints.get(i);
			if (finger.fingerprintdatas == null || finger.fingerprintdatas.size() <= 0 ) {
				continue;
			}

			for (int k = 0; k < finger.fingerprintdatas.size(); k++) {
				byte[] data = new byte[finger.fingerprintdatas.get(k).length + 10];
				int identity = (int)Long.parseLong(finger.identity);
				for (int j = 0; j < 4; j++) {
					data[j] = (byte)(identity >> ((3 - j) * 8) & 0xff);
					if (j < 3 && finger.startDate != null && finger.startDate.length() >= 6 &&
							finger.endDate != null && finger.endDate.length() >= 6) {
						data[4 + j] = (byte)(Integer.parseInt(finger.startDate.substring(j * 2, j * 2 + 2)) & 0xff);
						data[7 + j] = (byte)(Integer.parseInt(finger.endDate.substring(j * 2, j * 2 + 2)) & 0xff);
					}
				}
				System.arraycopy(finger.fingerprintdatas.get(k), 0, data, 10, finger.fingerprintdatas.get(k).length);
				fdata.add(data);
			}
		}
		return fdata;
	}
	
	/**
	 * Writes two big-endian 16-bit values; only the low 16 bits of each are kept.
	 */
	private static byte[] getBytesFromCurAndRemain(int cur, int remain) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((cur >> 8) & 0xff);
		bytes[1] = (byte) (cur & 0xff);
		bytes[2] = (byte) ((remain >> 8) & 0xff);
		bytes[3] = (byte) (remain & 0xff);
		return bytes;
	}
}

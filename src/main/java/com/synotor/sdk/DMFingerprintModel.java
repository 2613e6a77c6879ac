/*
 * One user's fingerprints as DMFingerprintManager sends and rebuilds them: the user's numeric
 * identity, the valid dates ("yyMMdd") and one byte array per fingerprint template.
 */
package com.synotor.sdk;

import java.util.ArrayList;

public class DMFingerprintModel {
    public String identity;
    public String startDate;
    public String endDate;
    public ArrayList<byte[]> fingerprintdatas;
}

// Stand-in for the linphone library (not served on Maven Central): the parameters a call is answered with.
package org.linphone.core;

public class LinphoneCallParams {

    String recordFile;

    public void setRecordFile(String path) {
        recordFile = path;
    }
}

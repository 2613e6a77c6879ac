/*
 * Plain holder for one row of opendoor_record_info, with one field per column. The DAO fills it
 * from a cursor, and RequestTool turns it into upload JSON.
 */
package com.synotor.sdk.RecordDb;

public class OpenDoorRecordDom {
     private String devSn;
     private int eventType;
     /**
      * Kept in the table, but the upload sends 1 for this field and for terminalOsType regardless.
      */
     private int terminalApplyType;
     private int terminalOsType;
     /**
      * Together with devSn, this identifies the row that saveRecord updates and
      * deleteTemplateByUserID removes.
      */
     private String eventTime;
     /**
      * getAllRecord's filter treats 0 as not yet uploaded.
      */
     private int uploadResult;
     /**
      * JSON text; only its "code" entry is forwarded when the record is uploaded.
      */
     private String expand;

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getTerminalApplyType() {
        return terminalApplyType;
    }

    public void setTerminalApplyType(int terminalApplyType) {
        this.terminalApplyType = terminalApplyType;
    }

    public int getTerminalOsType() {
        return terminalOsType;
    }

    public void setTerminalOsType(int terminalOsType) {
        this.terminalOsType = terminalOsType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public int getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(int uploadResult) {
        this.uploadResult = uploadResult;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    @Override
    public String toString() {
        return "OpenDoorRecordDom{" +
                "devSn=" + devSn +
                ", eventType='" + eventType + '\'' +
                ", terminalApplyType=" + terminalApplyType +
                ", terminalOsType='" + terminalOsType + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", uploadResult=" + uploadResult +
                ", expand='" + expand + '\'' +
                '}';
    }
}

/*
 * Carries one push message between the push channels and their listener as five plain fields, each
 * with a getter and setter and no checks, so every String stays null until set.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

/**
 * A push message. messageType: 0 pass-through (the default), 1 notification arrived,
 * 2 notification clicked.
 */
public class TopPushMessage {

    private String title;
    private String content;
    private String description;
    private String platform;
    /**
     * An int starts at 0, so a message whose type is never set reads as pass-through.
     */
    private int messageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}

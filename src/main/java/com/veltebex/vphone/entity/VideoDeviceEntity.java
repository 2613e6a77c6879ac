package com.veltebex.vphone.entity;

import android.graphics.Bitmap;

/**
 * A door device that called: its serial number, name, room, SIP account and snapshot.
 */
public class VideoDeviceEntity {

    public String dev_sn;

    public String dev_name;

    public String room_id;

    public String voip_account;

    public String capture_image;

    public Bitmap bitmap;
}

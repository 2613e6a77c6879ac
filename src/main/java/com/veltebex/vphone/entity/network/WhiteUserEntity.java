package com.veltebex.vphone.entity.network;

/**
 * One device of the login account's white list.
 */
public class WhiteUserEntity {

    public String dev_type;

    public String dev_name;

    public String dev_voip_account;

    public String community_code;

    public String dev_sn;
}

package com.veltebex.vphone.entity.network;

import java.util.List;

/**
 * A server answer carrying a list: ret 0 on success, msg, and the list under "data".
 */
public class Response<T> {

    public int ret;

    public String msg;

    public List<T> data;
}

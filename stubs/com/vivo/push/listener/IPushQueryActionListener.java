/*
 * Stand-in for the vivo push SDK's IPushQueryActionListener, which can't be had here: the answer
 * to a query.
 */
package com.vivo.push.listener;

public interface IPushQueryActionListener {

    void onSuccess(String result);

    void onFail(Integer errorCode);
}

/*
 * Callback interface that receives the result code of an SDK operation (0 on success) and, for a
 * failure, the exception that carries its code and message.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

import com.veltebex.vphone.exception.DMException;

public interface DMCallback {

    void setResult(int ret, DMException e);
}

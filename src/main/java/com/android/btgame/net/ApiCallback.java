/*
 * Receives the outcome of a request: a result on success or an error message.
 */
package com.android.btgame.net;

public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String error);
}

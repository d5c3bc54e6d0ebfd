package com.bradelix.revtwolibmodels.callback;

/**
 * Receives the result of an asynchronous library call. Both methods do nothing by default.
 */
public abstract class Callback<T> {

    public void onSuccess(T data) {
    }

    public void onError(Throwable t) {
    }
}

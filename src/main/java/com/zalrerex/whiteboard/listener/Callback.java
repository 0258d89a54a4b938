/*
 * Reports an outcome: onSuccess carries a value of type T, and onFail carries a text message.
 */
package com.zalrerex.whiteboard.listener;

public interface Callback<T>{

    void onSuccess(T t);

    void onFail(String info);
}

/* Stand-in for xUtils' request handle (see HttpUtils): cancel() keeps the answer from the callback. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

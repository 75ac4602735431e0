package com.teldavo.wmpowl.utils;

/**
 * Creates the thread locals of the call-chain helpers.
 */
public class ThreadLocalPool {

    public static <T> ThreadLocal<T> createThreadLocal() {
        return new ThreadLocal<T>();
    }
}

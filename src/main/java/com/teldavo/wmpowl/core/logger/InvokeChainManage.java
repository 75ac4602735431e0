/*
 * Keeps one InvokeChainParam per thread. Callers either create one lazily with getOrNewInvokeParam
 * or attachInvokeParam, replace it with newInvokeParam, or install one received from elsewhere
 * with passInvokeParam. Because the value stays bound to the thread, remove clears it so a pooled
 * thread does not carry it into its next task.
 */
package com.teldavo.wmpowl.core.logger;

import com.teldavo.wmpowl.utils.ThreadLocalPool;

/**
 * 调用链参数管理器
 *
 */
public class InvokeChainManage {

    private static final ThreadLocal<InvokeChainParam> threadLocal = ThreadLocalPool.createThreadLocal();


    /** 获取当前线程的参数对象，没有则创建一个 */
    public static InvokeChainParam getOrNewInvokeParam() {
        InvokeChainParam invokeParam = threadLocal.get();
        if (invokeParam == null) {
            newInvokeParam();
        }

        // It reads the thread-local again rather than returning the local variable, so a freshly
        // created object is returned instead of null.
        return threadLocal.get();
    }

    /** 创建一个新的参数对象 */
    public static void newInvokeParam() {
        threadLocal.set(new InvokeChainParam());
    }

    public static void remove() {
        threadLocal.remove();
    }

    /** 透传参数对象 */
    public static void passInvokeParam(InvokeChainParam invokeParam) {
        // A null argument leaves the thread's current object in place rather than clearing it.
        if (invokeParam == null)
            return;

        threadLocal.set(invokeParam);
    }



    /**
     * This creates the thread's object if it is missing. addParam silently drops an empty key or a
     * null value.
     */
    public static void attachInvokeParam(String key, Object value) {
        getOrNewInvokeParam().addParam(key,value);
    }

}

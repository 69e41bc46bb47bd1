/*
 * Broadcasts payment outcomes to registered listeners. Callers register a PayResultListener, and
 * the payment flow then calls addSuccess, addError or addCancel. Each of these walks every
 * registered listener in the order they were added. The list is static, so it is shared across the
 * whole process rather than owned by the singleton object.
 */
package com.lorvevia.ergedd.pay;

import java.util.ArrayList;

public class PayListenerUtils {
    private static final ArrayList<PayResultListener> resultList = new ArrayList<>();

    private PayListenerUtils() {
    }

    public static PayListenerUtils getInstance() {
        return Holder.instance;
    }

    public static class Holder {
        private static PayListenerUtils instance = new PayListenerUtils();

        private Holder() {
        }
    }

    public void addListener(PayResultListener listener) {
        // The contains check keeps duplicates out, so a listener registered twice still receives
        // each event only once.
        if (!resultList.contains(listener)) {
            resultList.add(listener);
        }
    }

    public void removeListener(PayResultListener listener) {
        resultList.remove(listener);
    }

    /**
     * 处理成功
     *
     * @param payType
     */
    public void addSuccess(String payType) {
        for (PayResultListener payResultListener : resultList) {
            payResultListener.onPaySuccess(payType);
        }
    }

    /**
     * 处理错误
     *
     * @param errorInfo
     */
    public void addError(String errorInfo) {
        for (PayResultListener payResultListener : resultList) {
            payResultListener.onPayError(errorInfo);
        }
    }

    /**
     * 处理取消
     */
    public void addCancel() {
        for (PayResultListener payResultListener : resultList) {
            payResultListener.onPayCancel();
        }
    }

}

/*
 * Callbacks for payment outcomes, fanned out by PayListenerUtils, which does not call onPayClick.
 */
package com.lorvevia.ergedd.pay;

public interface PayResultListener {
    void onPaySuccess(String payType);

    void onPayError(String error);

    void onPayCancel();

    void onPayClick(String price);
}

/*
 * Gives RxJava's Observer no-op onSubscribe, onError and onComplete, so subclasses only implement
 * onNext; errors are swallowed unless onError is overridden.
 */
package com.lorvevia.ergedd.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}

/*
 * Empty abstract base class with only a no-argument constructor.
 */
package com.lorvevia.ergedd.view;

public abstract class ViewBase {

    public ViewBase() {
    }
}

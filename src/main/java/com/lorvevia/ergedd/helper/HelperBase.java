/*
 * Abstract and memberless, so it cannot be instantiated and gives subclasses nothing.
 */
package com.lorvevia.ergedd.helper;

public abstract class HelperBase {
}

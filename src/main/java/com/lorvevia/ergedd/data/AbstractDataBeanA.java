/*
 * An empty abstract class with no fields or methods, usable only through subclasses.
 */
package com.lorvevia.ergedd.data;

public abstract class AbstractDataBeanA {
}

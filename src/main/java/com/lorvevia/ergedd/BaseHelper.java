/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.lorvevia.ergedd;

public abstract class BaseHelper {
}

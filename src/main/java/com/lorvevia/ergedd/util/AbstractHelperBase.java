/*
 * Declares an empty abstract base type with no fields or methods of its own.
 */
package com.lorvevia.ergedd.util;

public abstract class AbstractHelperBase {
}

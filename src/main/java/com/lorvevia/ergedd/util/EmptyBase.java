/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.lorvevia.ergedd.util;

public abstract class EmptyBase {
}

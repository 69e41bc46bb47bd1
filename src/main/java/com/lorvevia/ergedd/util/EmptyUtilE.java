/*
 * Declares an abstract class with no members, so it carries no behavior or state.
 */
package com.lorvevia.ergedd.util;

public abstract class EmptyUtilE {
}

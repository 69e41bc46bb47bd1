/*
 * Empty class with no fields; an instance signals only through its type.
 */
package com.lorvevia.ergedd.event;

public class RestEvent {
}

/*
 * Empty, non-final class with no members; instances carry nothing but their type.
 */
package com.lorvevia.ergedd.event;

public class BaseEvent {
}

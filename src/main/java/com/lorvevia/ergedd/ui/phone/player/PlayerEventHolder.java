/*
 * Declares an empty abstract type with no members or behaviour.
 */
package com.lorvevia.ergedd.ui.phone.player;

public abstract class PlayerEventHolder {
}

/*
 * Empty abstract base class with no members or behaviour.
 */
package com.lorvevia.ergedd.view.seekbar;

public abstract class SeekBarBase
{
}

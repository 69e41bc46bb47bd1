package com.lorvevia.ergedd.view.seekbar;

/**
 * A point on a MarkSeekBar, given in the bar's progress units (0..getMax()).
 */
public class Mark {

    public int position;

    public Mark(int position) {
        this.position = position;
    }
}

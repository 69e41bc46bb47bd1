package com.lorvevia.ergedd.view.seekbar;

/**
 * A labelled stop on an AverageMarkSeekBar. position is in progress units; left, top, right and
 * bottom are the dot's bounds, filled in by the bar each time it draws.
 */
public class AverageMark {

    public int position;
    public String label;
    public float left;
    public float top;
    public float right;
    public float bottom;
}

/*
 * Five layering orders that GradienTextView's onDraw chooses between; allOrientations returns a
 * new array of them in declaration order.
 */
package com.lorvevia.ergedd.view.gradientextview;

public enum Orientation {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    INNER_TO_OUTER,
    LEFT_TO_RIGHT_FORME_NONE,
    RIGHT_TO_LEFT_FROM_NONE;

    public static Orientation[] allOrientations() {
        return new Orientation[]{
                LEFT_TO_RIGHT,
                RIGHT_TO_LEFT,
                INNER_TO_OUTER,
                LEFT_TO_RIGHT_FORME_NONE,
                RIGHT_TO_LEFT_FROM_NONE
        };
    }
}

/*
 * Carries one mutable String text, exposed both as a field and through getText().
 */
package com.lorvevia.ergedd.event;

public class TextEvent {

    public String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText(){
        return this.text;
    }
}

/*
 * An empty class with no fields or methods, so only its type carries meaning.
 */
package com.lorvevia.ergedd.ui.color.bean;

public class ColorDrawBean {
}

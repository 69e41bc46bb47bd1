/*
 * Abstract class whose body is empty, declaring no members.
 */
package com.lorvevia.ergedd.view.gradientextview;

public abstract class GradienTextViewSpanBase {}

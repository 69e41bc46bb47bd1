/*
 * Carries one flag telling whether an order is paid. It is false until set, as for any Java
 * boolean field.
 */
package com.lorvevia.ergedd.data;

public class OrderStatus {

    public boolean paid;
}

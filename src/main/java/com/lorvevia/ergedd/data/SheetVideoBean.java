package com.lorvevia.ergedd.data;

/**
 * The video part of a sheet description; nothing reads its fields.
 */
public class SheetVideoBean {
}

package com.lorvevia.ergedd.ui.phone.player;

/**
 * needConfirm is static and mutable, so one value starts true and is shared across the whole process.
 */
public abstract class PlayerState {
    public static boolean needConfirm = true;
}

package com.lorvevia.ergedd.media;

import com.lorvevia.ergedd.AppHarness;

import org.junit.BeforeClass;

/** The harness for the media, pay, web and game tests. */
public abstract class MediaHarness extends AppHarness {

    @BeforeClass
    public static void asOnADevice() {
        // Retrofit delivers callbacks on the main thread, as on a device, only when the VM says
        // it is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // The start's promotion dialog is the shell's; these tests go past it.
        server.setNotificationAlert(null, null, false);
    }
}

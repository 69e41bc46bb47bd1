package com.lorvevia.ergedd.shell;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.BottomItemView;

import org.junit.Test;

/** A word card added since the user last looked puts a red dot on the mine tab; opening the tab clears it, also on the server. */
public class RedDotTest extends AppHarness {

    @Test
    public void aNewWordCardShowsTheRedDotUntilTheMineTabIsOpened() throws Exception {
        agree();
        Login.bySms("13800002222");
        // As the player records a word card shown in a video.
        Utility.saveCardRecord(1, 1011, 101);
        waitUntil("the card to be saved", () -> server.requests().contains("POST /api/v4/my_word_cards"));

        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class)).get();
        BottomItemView mine = main.findViewById(R.id.btn_phone_main_profile);
        waitUntil("the red dot", mine::isSpotVisible);
        mine.performClick();
        assertFalse(mine.isSpotVisible());
        waitUntil("the notifications to be marked read", () -> server.requests().contains("POST /api/v4/mark_notifications"));

        MainActivity again = launch(MainActivity.class, new Intent(app(), MainActivity.class)).get();
        waitUntil("the second check", () -> server.requests().stream().filter("GET /api/v4/notifications"::equals).count() == 2);
        Thread.sleep(300); // lets the reply arrive
        idle();
        assertFalse(((BottomItemView) again.findViewById(R.id.btn_phone_main_profile)).isSpotVisible());
    }
}

/*
 * Runs an AI voice call from the ordinary home screen. After agreement and microphone permission
 * are in place, the launcher leads to the main screen, and a router link opens the AI chat. The
 * chat's phone icon opens the call screen. The test treats the calling text turning invisible as
 * the avatar answering, and then checks the call timer after two seconds. Hanging up is verified
 * both by the call screen finishing and by the requests the test server logged.
 */
package com.lorvevia.ergedd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.AiChatActivity;
import com.lorvevia.ergedd.ui.phone.activity.AiChatTelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AI call: the avatar's voice agent answers the call, the call time runs, and hanging up ends it. */
public class AiChatCallTest extends ChatHarness {

    @Test
    public void theCallConnectsWhenTheAvatarJoinsRunsItsClockAndHangsUp() throws Exception {
        agree();
        // The microphone permission is granted through Robolectric's shadow before any screen
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(launcherActivity()).setup();
        launch(MainActivity.class, nextStarted());
        // The home icon's link for the AI chat (catalogue home_icons).
        UrlRouter.openUrl("hlerge://app.example/home/ai/onechat?id=1");
        // Login.awaitStarted waits for the router's start of this activity and returns its intent.
        AiChatActivity chat = launch(AiChatActivity.class, Login.awaitStarted(AiChatActivity.class)).get();
        waitUntil("the greeting", () -> rows(chat.findViewById(R.id.aichat_recyclerView)) > 0);

        chat.findViewById(R.id.aichat_tel_img).performClick();
        AiChatTelActivity tel = launch(AiChatTelActivity.class, Login.awaitStarted(AiChatTelActivity.class)).get();
        View calling = tel.findViewById(R.id.aichattel_center_calling_txt);
        View time = tel.findViewById(R.id.aichattel_center_calling_time);
        waitUntil("the avatar to answer", () -> calling.getVisibility() == View.INVISIBLE);
        // Two seconds of looper time pass so the call timer has run before its visibility is
        // checked.
        idleFor(2000);
        assertEquals(View.VISIBLE, time.getVisibility());

        // Hanging up stops the avatar, and the screen closes once the model's goodbye is spoken.
        tel.findViewById(R.id.aichattel_stop_lay).performClick();
        // The loop allows at most 100 rounds of 500 ms of looper time each. The short real sleep
        // gives background work, such as the goodbye reply, time to run between rounds.
        for (int i = 0; i < 100 && !tel.isFinishing(); i++) {
            idleFor(500);
            Thread.sleep(20);
        }
        assertTrue(tel.isFinishing());
        // Logged requests are compared as the method and path joined by a space.
        assertTrue(server.requests().contains("POST /api/v1/chat/rtc/avatars/leave_room"));
        assertTrue(server.requests().contains("POST /api/v3/chat/completions"));
    }
}

/*
 * Checks two chat rules in child mode. First, the model request for the first spoken turn fails
 * with a 500, so only the child's row is added. Next, turns 2 to 10 each add a row for the child
 * and a row for the reply. The eleventh turn adds no row and opens the VIP offer dialog instead,
 * whose button starts the VIP web page.
 */
package com.lorvevia.ergedd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.AiChatActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.adapter.AiChatAdapter;
import com.lorvevia.ergedd.util.ArkChatClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AI chat rules: a failed model reply, and the daily chat turns of a user who is not VIP. */
public class AiChatLimitsTest extends ChatHarness {

    @Test
    public void aFailedReplyLeavesTheTurnUnansweredAndTheTenthTurnIsTheLastBeforeTheVipOffer() throws Exception {
        ChildMainActivity home = startChildHome();
        home.findViewById(R.id.child_ai_btn).performClick();
        AiChatActivity chat = launch(AiChatActivity.class, next()).get();
        RecyclerView list = chat.findViewById(R.id.child_aichat_recyclerView);
        View talkButton = chat.findViewById(R.id.child_aichat_speek_lay);
        waitUntil("the greeting", () -> rows(list) == 1);

        // Only the next request to this path fails, so the turns that follow are answered
        // normally.
        server.failNext("/api/v3/chat/completions", 500, "{\"error\":{\"code\":\"InternalServiceError\",\"message\":\"busy\"}}");
        SpeechEngine.say("hello");
        talk(talkButton);
        // The test waits both for the request to be sent and for the stream flag to drop, so the
        // failed stream has ended before rows are counted.
        waitUntil("the failed reply", () -> server.requests().contains("POST /api/v3/chat/completions")
                && !ArkChatClient.getInstance().streaming);
        idle();
        // The two rows are the greeting and the child's unanswered turn. No assistant row is
        // added.
        assertEquals(2, rows(list));
        assertEquals("user", ((AiChatAdapter) list.getAdapter()).messages.get(1).getRole());

        // The server allows 10 turns a day; turns 2 to 10 are answered.
        for (int turn = 2; turn <= 10; turn++) {
            // After turn n the list holds 2n rows: the greeting, the failed turn's row, and a row
            // pair for each answered turn. For example, turn 2 gives 4 rows and turn 10 gives 20.
            int expected = 2 * turn;
            SpeechEngine.say("i like cats");
            talk(talkButton);
            waitUntil("the reply to turn " + turn, () -> rows(list) == expected && !ArkChatClient.getInstance().streaming);
        }
        // Row 19 is the last of the 20 rows: the reply to the tenth turn.
        assertEquals("assistant", ((AiChatAdapter) list.getAdapter()).messages.get(19).getRole());

        SpeechEngine.say("one more");
        talk(talkButton);
        // The dialog is looked up by its tag right after talk() has idled the looper, with no
        // extra wait.
        DialogFragment offer = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ChatTipsVipDialog");
        assertNotNull("the VIP offer", offer);
        // The count stays at 20, so the eleventh turn was not added to the list.
        assertEquals(20, rows(list));
        offer.getView().findViewById(R.id.button_vip).performClick();
        assertEquals(VipWebActivity.class.getName(), next().getComponent().getClassName());
    }
}

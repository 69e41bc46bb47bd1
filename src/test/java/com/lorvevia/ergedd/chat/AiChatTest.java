/*
 * Opens the AI chat from the child home and checks one full spoken turn. The greeting is compared
 * both in the adapter's message list and in the bound row. A spoken turn pushes the fake speech
 * result through the talk button, and the streamed model reply becomes the third row. Translate on
 * that reply fills the message's translation, which the row shows after the list lays out again.
 */
package com.lorvevia.ergedd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.ui.phone.activity.AiChatActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.adapter.AiChatAdapter;
import com.lorvevia.ergedd.util.ArkChatClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AI chat: from the child home's AI button to a spoken turn answered by the streamed model reply. */
public class AiChatTest extends ChatHarness {

    @Test
    public void childHomeOpensTheChatWhichGreetsHearsTheChildAndAnswersFromTheModel() throws Exception {
        ChildMainActivity home = startChildHome();

        home.findViewById(R.id.child_ai_btn).performClick();
        // next() waits until the router's navigation has started an activity.
        Intent opened = next();
        assertEquals(AiChatActivity.class.getName(), opened.getComponent().getClassName());
        AiChatActivity chat = launch(AiChatActivity.class, opened).get();
        RecyclerView list = chat.findViewById(R.id.child_aichat_recyclerView);
        waitUntil("the greeting", () -> rows(list) > 0);
        AiChatAdapter adapter = (AiChatAdapter) list.getAdapter();
        assertEquals("Hi! I'm Mia. What's your name?", adapter.messages.get(0).getMsg());
        // The rendered text is checked as well as the model, so a row that binds the wrong field
        // fails the test.
        assertEquals("Hi! I'm Mia. What's your name?", shownText(list, 0, R.id.aichatleft_msg));

        SpeechEngine.say("my name is tom");
        talk(chat.findViewById(R.id.child_aichat_speek_lay));
        // Three rows means greeting, the child's turn and the reply. The stream flag must be down
        // so the reply text is complete before it is read.
        waitUntil("the reply", () -> rows(list) == 3 && !ArkChatClient.getInstance().streaming);
        ChatMsgModel said = adapter.messages.get(1);
        assertEquals("user", said.getRole());
        assertEquals("my name is tom", shownText(list, 1, R.id.aichatright_msg));
        ChatMsgModel reply = adapter.messages.get(2);
        assertEquals("assistant", reply.getRole());
        // Only the start of the reply is checked. The whole message is given as the failure text
        // so a mismatch shows it.
        assertTrue(reply.getMsg(), reply.getMsg().startsWith("You can say: \"My name is tom.\""));
        assertEquals(reply.getMsg(), shownText(list, 2, R.id.aichatleft_msg));

        // Translate on the reply asks the model for a gloss and shows it under the message.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.aichatleft_translate).performClick();
        // The translation is stored on the same message object, so the test polls the model
        // instead of the view.
        waitUntil("the translation", () -> !TextUtils.isEmpty(reply.getTranslateMsg()));
        // The list shows it once it has laid its rows out again.
        idleFor(100);
        // The row view is fetched again after the relayout, because the one clicked earlier may
        // have been rebound.
        TextView translation = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.aichatleft_msg_translate);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals(reply.getTranslateMsg(), translation.getText().toString());
    }
}

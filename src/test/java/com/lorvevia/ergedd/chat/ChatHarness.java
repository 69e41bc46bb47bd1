package com.lorvevia.ergedd.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;

import org.robolectric.Robolectric;

/** What the chat, course and fun-learn tests share. */
public abstract class ChatHarness extends AppHarness {

    /** Launches the app in child mode, as a user who agreed and allowed the microphone, and returns the child home. */
    protected static ChildMainActivity startChildHome() throws Exception {
        agree();
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildMainActivity home = launch(ChildMainActivity.class, nextStarted()).get();
        idle();
        return home;
    }

    /** The next activity the app starts (navigation through ARouter completes on the main thread). */
    protected static Intent next() {
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The child holds the talk button for a moment, speaking, then lets go. */
    protected static void talk(View button) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(300);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text a row of the list shows in the given view, the row scrolled into view first. */
    protected static String shownText(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }
}

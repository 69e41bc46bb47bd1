package com.lorvevia.ergedd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from the manifest's launcher activity with the
 * server stand-in running, goes through the consent dialog to the main screen and its tabs, and
 * writes a screenshot of each screen it reaches to target/screens/NAME.png. Not part of the test
 * run (run it with -Dtest=Tour).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Tour extends AppHarness {

    private final File dir = new File("target/screens");

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        Activity splash = Robolectric.buildActivity(launcherActivity()).setup().get();
        idle();
        shot("splash", splash.getWindow().getDecorView());
        Dialog consent = ShadowDialog.getLatestDialog();
        shot("consent", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_right_btn).performClick();

        Intent next = nextStarted();
        MainActivity main = launch(MainActivity.class, next).get();
        settle();
        shot("main_home", main.getWindow().getDecorView());
        // The home tab scrolled down to its first category with albums.
        View home = main.collectionFragment.getView();
        ViewGroup list = home.findViewById(R.id.rcyStudyPlan);
        home.findViewById(R.id.scroll_view).scrollTo(0, list.getTop() + list.getChildAt(1).getTop());
        shot("main_home_categories", main.getWindow().getDecorView());
        int[] tabs = {R.id.btn_phone_main_grade, R.id.btn_phone_main_study, R.id.btn_phone_main_profile};
        String[] names = {"main_scene", "main_film", "main_mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            shot(names[i], main.getWindow().getDecorView());
        }
    }

    /** Lets replies from the server arrive and what they start run for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idleFor(50);
            Thread.sleep(50);
        }
    }

    private void shot(String name, View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth() > 0 ? view.getRootView().getWidth() : 720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getRootView().getHeight() > 0 ? view.getRootView().getHeight() : 1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

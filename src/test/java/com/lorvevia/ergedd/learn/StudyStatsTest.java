package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity;
import com.lorvevia.ergedd.ui.phone.fragment.StudyDurationFragment;
import com.lorvevia.ergedd.ui.phone.activity.StudyReportActivity;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Study statistics: time watched before signing in is reported on sign-in, and time watched
 * signed in as the player counts it; the mine tab shows today's minutes and opens the week
 * chart with them, and the study report shows the account's totals.
 */
public class StudyStatsTest extends LearnHarness {

    @Test
    public void studyTimeIsReportedOnSignInAndShownInTheWeekChartAndTheStudyReport() throws Exception {
        // The device's clock reads the real date, by which the server counts study days.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        agree();
        // Twenty-five minutes already counted on the device, as the player counts it.
        Preferences.getInstance(app()).addTodayStudyDuration(1500);
        Preferences.getInstance(app()).addTotalStudyDuration(1500);
        logIn("13800000036");
        waitUntil("study time reported", () -> "25分钟".equals(com.lorvevia.ergedd.data.User.getCurrent().study_hours_text));
        // Signed in, a cartoon watched through to the next one. The player counts wall-clock seconds, and
        // the test's clock runs ahead of the wall clock, so the child also watches two real seconds.
        VideoPlayerActivityV5.start3(app(), Api.getAlbumService().getAlbum(101).execute().body().getData());
        VideoPlayerActivityV5 player = follow(VideoPlayerActivityV5.class);
        TextView title = player.findViewById(R.id.player_vertical_album_name);
        drive("the cartoon", null, () -> "Fox Says Hello".contentEquals(title.getText()));
        Thread.sleep(2000);
        drive("the next cartoon", null, () -> "Fox Finds an Apple".contentEquals(title.getText()));

        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        TextView today = main.findViewById(R.id.study_duration_text);
        waitUntil("today's minutes", () -> app().getString(R.string.study_duration_home_title, 26).contentEquals(today.getText()));
        main.findViewById(R.id.study_duration_layout).performClick();
        StudyDruationActivity stats = follow(StudyDruationActivity.class);
        Fragment week = stats.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudyDurationFragment).findFirst().get();
        waitUntil("week chart", () -> week.getView() != null && week.getView().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals("26", ((TextView) week.getView().findViewById(R.id.total_time)).getText().toString());
        assertEquals("30min", ((TextView) week.getView().findViewById(R.id.fourthText)).getText().toString());
        // Last week's range shows the year only when its Monday and Sunday fall in different years.
        View page = week.getView();
        page.findViewById(R.id.study_duration_pre).performClick();
        java.time.LocalDate monday = java.time.LocalDate.now().minusWeeks(1).with(java.time.DayOfWeek.MONDAY);
        java.time.LocalDate sunday = monday.plusDays(6);
        String first = monday.format(java.time.format.DateTimeFormatter.ofPattern(monday.getYear() == sunday.getYear() ? "MM月dd日" : "yyyy年MM月dd日"));
        assertEquals(first + "至" + sunday.format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日")),
                ((TextView) page.findViewById(R.id.study_duration_text)).getText().toString());
        // Back to this week before last week's reply comes: this week's chart is loaded again.
        page.findViewById(R.id.study_duration_next).performClick();
        View spinner = (View) page.findViewById(R.id.pbar_network_error_loading).getParent();
        waitUntil("the chart to load", () -> spinner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.content_layout).getVisibility());
        assertEquals("26", ((TextView) page.findViewById(R.id.total_time)).getText().toString());

        UrlRouter.openUrl("hlerge://app.example/home/studyReport");
        StudyReportActivity report = awaitStarted(StudyReportActivity.class);
        assertEquals("25分钟", ((TextView) report.findViewById(R.id.study_report_total_time)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) report.findViewById(R.id.study_report_qrcode_img)).getDrawable()).getBitmap());
    }
}

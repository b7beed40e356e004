/*
 * Checks that the app's launch intent opens VideoListActivity, that its list shows one row per
 * video_titles entry in resource order, and that tapping the second row starts VideoPlayActivity
 * with position 1.
 */
package com.si.goodmorningvideostatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void launcherListsEveryVideoAndATapOpensIt() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.si.goodmorningvideostatus");
        assertEquals(VideoListActivity.class.getName(), launch.getComponent().getClassName());
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.rvVideoList);
        String[] titles = activity.getResources().getStringArray(R.array.video_titles);
        // getChildCount counts only attached rows, so this holds only while every title fits on
        // screen.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // Each row view is cast straight to TextView, so the test relies on the row layout's
            // root being the title view.
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
        }

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("position", -1));
    }
}

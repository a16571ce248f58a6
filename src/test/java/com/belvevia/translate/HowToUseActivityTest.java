/*
 * Robolectric tests that drive HowToUseActivity, the app's launcher activity, through its
 * three-step guide using button clicks, simulated swipes and rotation, and check that it reports
 * its start and stop for analytics. launch() runs before every test: it resolves the launcher
 * intent, builds the activity through setup() (create, start, resume) and caches the Next and Back
 * buttons and the image view. Each test then changes the step and calls assertStep, which checks
 * the step's image, the Next label and whether Back is shown.
 */
package com.belvevia.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvevia.translator.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HowToUseActivityTest {
    /**
     * Kept beyond launch() because the rotation and analytics tests drive configuration changes
     * and lifecycle steps through it.
     */
    private ActivityController<HowToUseActivity> controller;
    private HowToUseActivity activity;
    private Button next;
    private Button back;
    private ImageView image;

    /** Starts the guide as the launcher does: the app's MAIN/LAUNCHER intent, resolved from the manifest. */
    @Before
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.belvevia.translator");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Fails the suite if the manifest's launcher entry ever points at another activity, not
        // just if the guide misbehaves.
        assertEquals(HowToUseActivity.class.getName(), info.activityInfo.name);
        controller = Robolectric.buildActivity(HowToUseActivity.class, intent).setup();
        activity = controller.get();
        next = activity.findViewById(R.id.btn_next);
        back = activity.findViewById(R.id.btn_back);
        image = activity.findViewById(R.id.imageViewHowTo);
    }

    /**
     * The image is identified by its top-left pixel only: the decoded resource's colour must match
     * the displayed bitmap's. The cast on the next line assumes the view holds a BitmapDrawable
     * and throws ClassCastException otherwise.
     */
    private void assertStep(int drawable, String nextText, int backVisibility) {
        // Each of the six placeholder images has a colour of its own.
        int expected = BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
        assertEquals(expected, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(nextText, next.getText().toString());
        assertEquals(backVisibility, back.getVisibility());
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // A three-event drag at y = 200 with a midpoint move, 10 ms apart; swipe(300, 200) sends x
        // = 300, 250, 200, a 100 px drag to the left.
        float[] xs = {fromX, (fromX + toX) / 2, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 200, 0));
        }
    }

    @Test
    public void opensOnFirstStep() {
        assertStep(R.drawable.how_to_use_1, "Next", View.INVISIBLE);
    }

    @Test
    public void nextWalksToDoneAndDoneFinishes() {
        next.performClick();
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        next.performClick();
        assertStep(R.drawable.how_to_use_3, "Done", View.VISIBLE);
        // On the last step the button reads Done, but the activity only finishes on the click that
        // follows.
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsToFirstStep() {
        next.performClick();
        next.performClick();
        back.performClick();
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        back.performClick();
        assertStep(R.drawable.how_to_use_1, "Next", View.INVISIBLE);
    }

    @Test
    public void leftSwipeMovesForwardAndRightSwipeBack() {
        swipe(300, 200);
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        swipe(200, 300);
        assertStep(R.drawable.how_to_use_1, "Next", View.INVISIBLE);
    }

    @Test
    public void swipesStopAtFirstAndLastStepAndShortDragsAreIgnored() {
        // At the first step a right swipe changes nothing. Later, 50 px drags (300 to 250, 250 to
        // 300) are ignored while 100 px drags move, so the threshold lies between those values.
        swipe(200, 300);
        swipe(300, 200);
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        swipe(300, 250);
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        swipe(250, 300);
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
        swipe(300, 200);
        // Already on the last step, so this left swipe neither advances nor finishes the activity.
        swipe(300, 200);
        assertStep(R.drawable.how_to_use_3, "Done", View.VISIBLE);
        assertFalse(activity.isFinishing());
        swipe(200, 300);
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
    }

    @Test
    public void rotationKeepsStepAndSwapsImage() {
        next.performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance surviving shows the activity handles the rotation itself. Robolectric
        // recreates it when the change is not declared as handled.
        assertSame(activity, controller.get());
        assertStep(R.drawable.how_to_use_landscape_2, "Next", View.VISIBLE);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertStep(R.drawable.how_to_use_2, "Next", View.VISIBLE);
    }

    @Test
    public void startAndStopAreReported() {
        // setup() already ran start, so pausing and stopping leaves exactly one start and one stop
        // entry, in that order.
        controller.pause().stop();
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("GoogleAnalyticsAdapter");
        assertEquals(2, reports.size());
        assertEquals("start " + HowToUseActivity.class.getName(), reports.get(0).msg);
        assertEquals("stop " + HowToUseActivity.class.getName(), reports.get(1).msg);
    }
}

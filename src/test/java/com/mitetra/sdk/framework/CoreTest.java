/*
 * Tests three framework pieces on their own: the Bus, the confirm tip dialog from ViewUtils, and
 * DebugLogger's record of the current activity. Each test builds what it needs with Robolectric
 * and checks only outcomes a caller can see.
 */
package com.mitetra.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mitetra.sdk.TestSupport;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.view.common.ViewUtils;
import com.mitetra.sdk.framework.xbus.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void busDeliversOnTheMainThreadToRegisteredSubscribersOnly() throws Exception {
        List<String> heard = new ArrayList<>();
        Bus.Subscriber registered = event -> heard.add("registered " + event
                + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        Bus.Subscriber unregistered = event -> heard.add("unregistered " + event);
        Bus.getDefault().register(registered);
        Bus.getDefault().register(unregistered);
        Bus.getDefault().unregister(unregistered);

        // Posting from a plain thread checks that delivery moves to the main looper. The
        // registered subscriber tags what it hears with the thread it ran on, and the unregistered
        // one must hear nothing.
        Thread poster = new Thread(() -> Bus.getDefault().post("paid"));
        poster.start();
        poster.join();
        TestSupport.waitFor(() -> !heard.isEmpty());
        // Unregistered before the assertion, so this subscriber cannot pick up posts made by other
        // tests.
        Bus.getDefault().unregister(registered);

        assertEquals(List.of("registered paid@main"), heard);
    }

    @Test
    public void tipsConfirmShowsItsContentAndCallsBackOnConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] confirmed = {false};
        ViewUtils.showTipsConfirm(activity, "Title", "Are you sure?", () -> confirmed[0] = true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(ResUtil.getID("tips_content_tv", activity));
        assertEquals("Are you sure?", content.getText().toString());
        dialog.findViewById(ResUtil.getID("tips_confirm_btn", activity)).performClick();
        // Runs the main-looper work queued by the click before the callback and the dismissal are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void currentActivityFollowsTheResumedOne() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), DebugLogger.getCurrentActivity());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), DebugLogger.getCurrentActivity());

        // Destroying the second activity leaves no current activity, even though the first still
        // exists; the first becomes current again only after it resumes.
        second.pause().stop().destroy();
        assertNull(DebugLogger.getCurrentActivity());
        first.resume();
        assertSame(first.get(), DebugLogger.getCurrentActivity());
    }
}

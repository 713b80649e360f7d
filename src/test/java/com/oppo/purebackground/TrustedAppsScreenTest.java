package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.oppo.widget.OppoSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class TrustedAppsScreenTest {
    private ActivityController<PurebackgroundTopActivity> controller;

    @Before
    public void setUp() {
        TestSupport.cleanBpmDirs();
        new StandInPhone(TestSupport.SUBSCRIBER);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.cleanBpmDirs();
    }

    @Test
    public void opensWithNoTrustedAppsShowingSwitchGuideAndEmptyView() {
        controller = Robolectric.buildActivity(PurebackgroundTopActivity.class).setup();
        PurebackgroundTopActivity activity = controller.get();
        View emptyView = activity.findViewById(R.id.scroll_view);
        TestSupport.waitUntil(() -> emptyView.getVisibility() == View.VISIBLE);

        assertFalse(((OppoSwitch) activity.findViewById(R.id.action_trust_toggle)).isChecked());
        assertEquals(activity.getString(R.string.bpm_page_guide_use),
                ((TextView) activity.findViewById(R.id.guide_summary)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }
}

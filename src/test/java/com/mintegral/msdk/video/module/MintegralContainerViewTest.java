/*
 * Checks how MintegralContainerView picks and wires its end card. Endscreen type 2 must produce a
 * clickable RewardMiniCardView whose card is scaled to 0.7, while type 1 gives a plain
 * BaseVideoView at full scale. Button clicks reach the notify listener as an event id plus data,
 * and repeated clicks within two seconds must produce only one event.
 */
package com.mintegral.msdk.video.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.mintegral.msdk.base.entity.AdCampaignHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MintegralContainerViewTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a fresh activity and container on each call and returns the container's first child
     * after show, which is the end card. All cards built in one test record into the same events
     * list.
     */
    private BaseVideoView showEndCard(int endscreenType) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MintegralContainerView container = new MintegralContainerView(activity, null);
        container.setCampaign(new AdCampaignHolder(new JSONObject().put("ad_id", "ad-1")));
        container.setUnitID("unit-video");
        container.setEndscreenType(endscreenType);
        // Each notification is recorded as the event id and the data joined by a space, for
        // example "107 unit-video".
        container.setNotifyListener((eventId, data) -> events.add(eventId + " " + data));
        container.show();
        return (BaseVideoView) container.getChildAt(0);
    }

    @Test
    public void theMiniCardShowsOnlyWhenTheConfigAsksForIt() throws Exception {
        BaseVideoView plain = showEndCard(1);
        BaseVideoView mini = showEndCard(2);

        assertFalse(plain instanceof RewardMiniCardView);
        assertEquals(1f, plain.mCardView.getScaleX(), 0.001f);
        assertTrue(mini instanceof RewardMiniCardView);
        assertEquals(0.7f, mini.mCardView.getScaleX(), 0.001f);
        assertTrue(mini.isClickable());
    }

    @Test
    public void theEndCardButtonsTakeOneClickInTwoSeconds() throws Exception {
        BaseVideoView card = showEndCard(2);
        // Cleared so that only events from the clicks below are compared.
        events.clear();
        ViewGroup cardView = (ViewGroup) card.mCardView;
        // The two back-to-back clicks fall well inside the two-second window, so only event 107,
        // with the unit id as its data, may be recorded.
        cardView.getChildAt(1).performClick();
        cardView.getChildAt(1).performClick();

        assertEquals(List.of("107 unit-video"), events);
    }
}

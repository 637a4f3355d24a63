/*
 * Checks SdkInitializer against the server started before each test. A good app key must move the
 * initializer to COMPLETED, store the app id in SdkContext, request /setting and then
 * /unit_config, and fill ConfigManager and CampaignManager from the replies. A refused key must
 * leave the state at INITIAL with no setting or unit config cached, and a later call with the
 * right key must still succeed. resetSdk runs before the server starts so each test begins from
 * empty SDK state, and tearDown stops the server.
 */
package com.mintegral.msdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.campaign.CampaignManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.stub.MintegralAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    private MintegralAdServer server;

    @Before
    public void setUp() throws Exception {
        MintegralTestSupport.resetSdk();
        server = MintegralTestSupport.startServer();
    }

    @After
    public void tearDown() {
        MintegralTestSupport.stopServer(server);
    }

    @Test
    public void initializeKeepsTheAppAndFetchesTheSettingAndUnitConfigs() throws Exception {
        SdkInitializer sdk = new SdkInitializer();
        sdk.initialize(sdk.buildConfigMap(MintegralAdServer.APP_ID, MintegralAdServer.APP_KEY),
                RuntimeEnvironment.getApplication());

        // state is private, so the test reads it by reflection through MintegralTestSupport.get.
        assertEquals(InitState.COMPLETED, MintegralTestSupport.get(SdkInitializer.class, sdk, "state"));
        assertEquals(MintegralAdServer.APP_ID, SdkContext.getInstance().getAppId());
        // Exact list equality proves both the order of the two requests and that neither was
        // repeated or joined by another.
        assertEquals(List.of("/setting", "/unit_config"), server.requests);
        assertEquals(5, ConfigManager.getSetting().getBufferTimeout());
        // The reward amount comes from the unit config for UNIT_VIDEO, so this passes only if the
        // /unit_config reply was parsed for that app and unit.
        assertEquals(10, ConfigManager.getConfig(MintegralAdServer.APP_ID, MintegralAdServer.UNIT_VIDEO).getReward("reward-coin").getAmount());
        assertEquals("http://openapi.msdk.test/authority.html", CampaignManager.getCampaignInfo(MintegralAdServer.APP_ID).getAuthorityUrl());
    }

    @Test
    public void aRefusedKeyLeavesTheSdkUninitialisedUntilAGoodStart() throws Exception {
        SdkInitializer sdk = new SdkInitializer();
        sdk.initialize(sdk.buildConfigMap(MintegralAdServer.APP_ID, "wrong"), RuntimeEnvironment.getApplication());

        assertEquals(InitState.INITIAL, MintegralTestSupport.get(SdkInitializer.class, sdk, "state"));
        assertNull(ConfigManager.getSetting());
        assertNull(ConfigManager.getConfig(MintegralAdServer.APP_ID, MintegralAdServer.UNIT_VIDEO));

        // The same instance is reused, so a failed attempt must not block a later retry with the
        // correct key.
        sdk.initialize(sdk.buildConfigMap(MintegralAdServer.APP_ID, MintegralAdServer.APP_KEY), RuntimeEnvironment.getApplication());
        assertNotNull(ConfigManager.getSetting());
    }
}

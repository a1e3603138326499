package com.weldeno.moduel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldeno.storage.ConfigManager;
import com.weldeno.util.DeviceNoStore;
import com.weldeno.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import harness.AppTestBase;
import platform.PlatformServer;

public class InitTest extends AppTestBase {

    @Test
    public void aNewDeviceNumberIsActivatedStoredAndSentWithInit() {
        launch();
        PlatformServer.Request active = server().last("stat/deviceActive");
        String deviceNo = active.get("dn");
        assertTrue(server().devices.contains(deviceNo));
        assertEquals(deviceNo, DeviceNoStore.read(activity, 0));
        assertEquals(deviceNo, server().last("sdk/init").get("dn"));
        assertEquals("1001", server().last("sdk/init").get("gid"));
        assertEquals("caohua_demo_key", ConfigManager.getInstance().getAppKey());
    }

    @Test
    public void aStoredDeviceNumberIsReusedAndAFailedActivationIsNotStored() {
        DeviceNoStore.save(RuntimeEnvironment.getApplication(), "stored-dn", 0);
        launch();
        assertNull(server().last("stat/deviceActive"));
        assertEquals("stored-dn", server().last("sdk/init").get("dn"));

        PrefsUtil.putString(activity, "device_no_0", "");
        server().route("stat/deviceActive", request -> {
            throw new PlatformServer.Fail(500, "busy");
        });
        ConfigManager.reset();
        SplashLoader.start(activity, 1, needUpdate -> { }, () -> { });
        waitUntil(() -> server().requests().stream().filter(r -> r.path.equals("sdk/init")).count() == 2);
        assertFalse(server().last("stat/deviceActive").get("dn").isEmpty());
        assertEquals("", DeviceNoStore.read(activity, 0));
    }

    @Test
    public void theChannelIsTheSavedOneBeforeTheSourceIdOfSourceInfo() {
        launch();
        assertEquals("1", server().last("sdk/init").get("ch"));

        PrefsUtil.putString(activity, "channel", "saved");
        server().reset();
        ConfigManager.reset();
        SplashLoader.start(activity, 1, needUpdate -> { }, () -> { });
        waitForRequest("sdk/init");
        assertEquals("saved", server().last("sdk/init").get("ch"));
    }
}

package com.tencent.tmgp.cjzhg.caohua;

import org.junit.Test;

import harness.AppTestBase;

/**
 * The start: `mvn -Pstart test` boots the app under Robolectric with the stand-ins (platform
 * server, engine, analytics) and prints what JS was told.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("JS was told:");
        for (String call : jsCalls()) {
            System.out.println("  " + call);
        }
    }
}

package com.gdg.app;

import org.junit.After;
import org.junit.BeforeClass;

import server.StandIns;

/**
 * Starts the stand-ins before Robolectric creates the app, and gives them back their own
 * answers after each test.
 */
public abstract class WithStandIns {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @After
    public void restore() {
        StandIns.appWeb.setDispatcher(StandIns.app);
        StandIns.installWeb.setDispatcher(StandIns.install);
    }
}

/*
 * Checks that foreground time reaches the attribution server as events. visit() sets up an
 * activity, moves the system clock by the given seconds, then pauses and stops it, so each visit
 * lasts exactly that long on the clock.
 */
package com.gdg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.InstallSdk;
import app.install.EventReporter;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import server.StandIns;

/**
 * Foreground time reaches the attribution server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends WithStandIns {
    private static List<String> events() {
        return StandIns.install.received.stream().filter(r -> r.startsWith("events")).collect(Collectors.toList());
    }

    private static void visit(int seconds) {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        activity.pause().stop();
    }

    @Test
    public void visitOfTwoSecondsOrMoreIsFlushedBySessionLoop() throws Exception {
        StandIns.install.received.clear();
        visit(3);
        visit(1);
        assertTrue(StandIns.waitFor(() -> !events().isEmpty()));
        // Of the 3 s and 1 s visits only the first is sent, as one start-time,seconds pair in a
        // single batch.
        assertEquals(1, events().size());
        assertTrue(events().get(0).matches("events \\{events=\\d+,3;}"));
    }

    @Test
    public void failedFlushKeepsEventsForTheNext() {
        EventReporter reporter = InstallSdk.tracker.reporter;
        QueueDispatcher failing = new QueueDispatcher();
        // With an empty queue, fail-fast answers every request with 503.
        failing.setFailFast(new MockResponse().setResponseCode(503));
        StandIns.installWeb.setDispatcher(failing);
        reporter.addEvent("100,5;");
        reporter.flush();
        // The failed flush keeps the buffer as it was; the next flush, against the working server,
        // sends the buffer and empties it.
        assertEquals("100,5;", reporter.events.toString());
        StandIns.installWeb.setDispatcher(StandIns.install);
        reporter.flush();
        assertEquals("", reporter.events.toString());
        assertTrue(StandIns.install.received.contains("events {events=100,5;}"));
    }
}

/*
 * Robolectric tests of MyService: one checks that a start posts a single foreground notification
 * under id 2643 and that a second start leaves it in place; the other checks that onTimeout stops
 * the service, and asks for a restart only once Constants has controls enabled.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.talvelor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * Robolectric's application for the test; both tests read its NotificationManager and its
     * queue of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsOneOngoingNotificationAndARepeatedStartPostsNoOther() {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(2643);
        assertEquals(1, shadowOf(manager).size());
        assertTrue((shown.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

        controller.startCommand(0, 2);
        assertEquals(1, shadowOf(manager).size());
        assertSame(shown, shadowOf(manager).getNotification(2643));
    }

    @Test
    public void timeoutRestartsTheServiceOnlyWhileControlsAreEnabled() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Controls have not been enabled in this test yet, so the timeout must stop the service
        // and queue no restart.
        service.onTimeout(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedService());

        Constants.setControlEnabled(app, true);
        service.onTimeout(2);
        // getNextStartedService takes the first queued intent, and the earlier null check showed
        // the queue empty, so this intent comes from the second timeout.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

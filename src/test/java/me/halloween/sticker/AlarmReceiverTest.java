/*
 * Robolectric tests of the reminder notification. The first fires the alarm that launching the
 * home screen schedules. It then checks the posted notification's title, text, icon, auto-cancel
 * flag and the home screen its content intent opens. The second broadcasts straight to the
 * receiver until every entry of its messages array has been posted.
 */
package me.halloween.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification reminder() {
        // Reads the notification posted under id 0, the id these tests expect the receiver to use,
        // so each read sees the latest post.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void scheduledAlarmPostsTheReminderThatOpensHome() throws Exception {
        HomeScreenTest.launch();

        // Sends the scheduled PendingIntent directly instead of advancing the clock to its trigger
        // time. The idle then runs the receiver on the main looper.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        HomeScreenTest.idle();

        Notification notification = reminder();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(Arrays.asList(new WechatAlarmReceiver().messages).contains(text));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(WechatHomeScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void everyMessageCanBePicked() {
        String[] messages = new WechatAlarmReceiver().messages;
        Set<String> sent = new HashSet<>();
        // Stops as soon as every message has been seen. It is capped at 1000 broadcasts, so a
        // message that is never picked fails the assertion below instead of looping forever.
        for (int i = 0; i < 1000 && sent.size() < messages.length; i++) {
            app.sendBroadcast(new Intent(app, WechatAlarmReceiver.class));
            HomeScreenTest.idle();
            sent.add(reminder().extras.getString(Notification.EXTRA_TEXT));
        }
        // Comparing whole sets also fails if any posted text is not in the array.
        assertEquals(new HashSet<>(Arrays.asList(messages)), sent);
    }
}

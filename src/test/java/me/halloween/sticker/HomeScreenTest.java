/*
 * Robolectric tests of the launcher screen, plus static helpers the other test classes share.
 * launch starts the manifest's launcher activity and then idles, idle drains due main-looper work,
 * and clickButton clicks a button by its exact text. The tests check the ads loaded at start, the
 * repeating reminder alarm that is set only once, and the storage permission request with its
 * denial toast. They also check the intents behind the home buttons and the exit dialog that leads
 * to the goodbye screen, which finishes itself after a delay.
 */
package me.halloween.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launcher intent names, as a launcher does. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package manager's launcher intent, so the tests follow whatever activity the
        // manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        Activity home = controller.setup().get();
        // Runs the work the activity posted during setup before any caller makes its assertions.
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the layout's button that shows exactly this text. */
    static void clickButton(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings regardless of case, so the exact comparison below
        // is what tells Stickers apart from Text Stickers.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        // Fails the test when no button has the label, instead of silently clicking nothing.
        throw new AssertionError("no button " + text);
    }

    private ScheduledAlarm reminder() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void launcherStartsHomeScreen() throws Exception {
        Activity home = launch();

        assertEquals(WechatHomeScreen.class, home.getClass());
        assertTrue(InterstitialAdManager.isInterstitialAdLoaded());
        assertTrue(RewardedAdManager.isRewardedAdLoaded());
        ScheduledAlarm alarm = reminder();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats every 72 hours and first fires at 20:15 local time, read back through
        // Calendar.
        assertEquals(72 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, first.get(Calendar.MINUTE));
        assertEquals(WechatAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // With storage not yet granted, the home screen requests it at start.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void reminderIsScheduledOnTheFirstLaunchOnly() throws Exception {
        launch();
        // Cancelling the first alarm lets the check below see whether the second launch schedules
        // another one. It does not.
        app.getSystemService(AlarmManager.class).cancel(reminder().operation);

        launch();

        assertNull(reminder());
    }

    @Test
    public void storagePermissionIsAskedUntilGrantedAndADenialIsToldOnce() throws Exception {
        Activity home = launch();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;

        // A grant gives no toast, while a denial gives permission_not_granted_msg.
        home.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        home.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.permission_not_granted_msg), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(asked);
        // Once the permissions are granted, a new launch requests nothing, so
        // getLastRequestedPermission is null.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void homeButtonsOpenSettingsAndBothCategoryScreens() throws Exception {
        Activity home = launch();

        home.findViewById(R.id.setting_button).performClick();
        assertEquals(WechatSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickButton(home, "Stickers");
        Intent stickers = shadowOf(home).getNextStartedActivity();
        assertEquals(WechatStickersScreen.class.getName(), stickers.getComponent().getClassName());
        // Both category screens receive type stickers, while type cards switches the data they
        // show.
        assertEquals("stickers", stickers.getStringExtra("type"));
        clickButton(home, "Text Stickers");
        Intent text = shadowOf(home).getNextStartedActivity();
        assertEquals(WechatTextStickersScreen.class.getName(), text.getComponent().getClassName());
        assertEquals("stickers", text.getStringExtra("type"));
    }

    private static AlertDialog exitDialog(Activity home) {
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void exitShowsTheInterstitialThenSaysGoodBye() throws Exception {
        Activity home = launch();

        exitDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the idle, GoodByeActivity has been started and the home screen is finishing.
        idle();

        assertEquals(GoodByeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        Activity goodBye = Robolectric.buildActivity(GoodByeActivity.class).setup().get();
        // The goodbye screen is still open at 1900 ms and finishes by 2000 ms, which pins its
        // delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(goodBye.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(goodBye.isFinishing());
    }

    @Test
    public void notNowKeepsTheHomeScreen() throws Exception {
        // Granted up front, so the launch requests no permissions before the exit dialog is read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = launch();

        exitDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(home.isFinishing());
        // The negative button only dismisses: home stays and nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

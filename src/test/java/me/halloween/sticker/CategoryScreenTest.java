/*
 * Robolectric tests of the two category screens reached from home. open() starts any intent's
 * component and then waits until the screen's last button is visible, so screens can be reached
 * from home or opened directly. The tests then click buttons and check the grid intent's category
 * and number extras and the interstitial shown on odd-numbered opens. They also check the
 * rewarded-video gate on the premium button, whose day-long window lives in default preferences
 * under checkedDate, checkedTime and firstTimeUsingPremium. The remaining checks cover the rating
 * dialog on the first back press and the restart after a package install.
 */
package me.halloween.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.halloween.sticker.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the category screen that this home button opens, and waits until all its buttons show. */
    private static ActivityController<? extends Activity> fromHome(String button) throws Exception {
        // Granted before the launch, so the home screen requests nothing and the category screen
        // opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = HomeScreenTest.launch();
        HomeScreenTest.clickButton(home, button);
        // The home screen's click only records the started intent, and open builds the real
        // activity from it.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // Resolves the class from the intent's component, so one helper opens either category
        // screen.
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        ViewGroup buttons = controller.get().findViewById(R.id.buttons_container);
        // The last button's visibility stands for all of them. The loop gives up after 100 rounds
        // of 50 ms, about five seconds, and leaves the later assertions to fail.
        View last = buttons.getChildAt(buttons.getChildCount() - 1);
        for (int i = 0; i < 100 && last.getVisibility() != View.VISIBLE; i++) {
            // Each round waits 50 ms of real time and then runs whatever the main looper has due.
            Thread.sleep(50);
            HomeScreenTest.idle();
        }
        return controller;
    }

    private static Intent click(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Returns null when the click started nothing. The premium tests rely on this to tell a
        // dialog apart from a grid.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> grid, String category, int count, Intent intent) {
        assertEquals(grid.getName(), intent.getComponent().getClassName());
        assertEquals(category, intent.getStringExtra("category"));
        // The count travels as a string extra named number, so it is compared as text.
        assertEquals(String.valueOf(count), intent.getStringExtra("number"));
    }

    @Test
    public void stickerButtonsRevealAndOpenTheirCategories() throws Exception {
        Activity screen = fromHome("Stickers").get();
        String[] categories = res.getStringArray(R.array.Stickers_categories);
        int[] counts = res.getIntArray(R.array.no_of_stickers);

        assertEquals(8, ((ViewGroup) screen.findViewById(R.id.buttons_container)).getChildCount());
        // Buttons carry ids 1 to 8, one more than their index into the category and count arrays.
        // Button 5 is the premium gate, so it is tested separately below.
        for (int id = 1; id <= 8; id++) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            if (id != 5) {
                assertOpens(WechatShareStickerFragmentActivity.class, categories[id - 1], counts[id - 1],
                        click(screen, id));
            }
        }
    }

    private static InterstitialAd sharedInterstitial() throws Exception {
        // Reflection on the private static field lets the test hold the exact ad instance that is
        // in use at each moment.
        Field ad = InterstitialAdManager.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(null);
    }

    @Test
    public void oddNumberedOpensShowTheSharedInterstitialAndLoadTheNext() throws Exception {
        Activity screen = fromHome("Stickers").get();

        // Trace: open 1 shows this ad, so it is no longer loaded, and a new loaded ad takes its
        // place. Open 2 leaves that ad untouched, and open 3 shows it. Three opens leave
        // appRunCounter at 3.
        InterstitialAd first = sharedInterstitial();
        click(screen, 1);
        assertFalse(first.isLoaded());
        InterstitialAd second = sharedInterstitial();
        assertTrue(second.isLoaded());
        click(screen, 2);
        assertTrue(second.isLoaded());
        click(screen, 3);
        assertFalse(second.isLoaded());
        assertEquals(3, prefs.getInt("appRunCounter", 0));
    }

    @Test
    public void anotherTypeUsesTheCardArrays() throws Exception {
        // A type extra of cards switches the screen to the card arrays: one button, whose grid
        // uses prefix card_ with 4 images.
        Activity screen = open(new Intent(app, WechatStickersScreen.class).putExtra("type", "cards")).get();

        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.buttons_container)).getChildCount());
        assertOpens(WechatShareStickerFragmentActivity.class, "card_", 4, click(screen, 1));
    }

    @Test
    public void textStickerButtonOpensTheTextGrid() throws Exception {
        Activity screen = fromHome("Text Stickers").get();

        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.buttons_container)).getChildCount());
        assertOpens(WechatTextShareStickerFragmentActivity.class, "textchat_stickers", 6, click(screen, 1));
        // The text screen counts its opens under its own key, appRunCounter1, apart from the
        // sticker screen's appRunCounter.
        assertEquals(1, prefs.getInt("appRunCounter1", 0));
    }

    private static AlertDialog premiumDialog(Activity screen, int premiumButton) {
        // The premium button first starts nothing and shows the video dialog instead.
        assertNull(click(screen, premiumButton));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("Watch The Video For Using Premium Stickers For A Day!", shadowOf(ask).getMessage());
        return ask;
    }

    /** Says "Ok!" to the video, which plays, and comes back to the screen. */
    private static Intent watchVideo(ActivityController<? extends Activity> controller, int premiumButton) {
        premiumDialog(controller.get(), premiumButton).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreenTest.idle();
        // Pausing and resuming mimics leaving for the video and coming back, after which the
        // screen starts the premium grid.
        controller.pause().resume();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void rewardedHoursAgo(String suffix, int hours) {
        // Builds a moment the given number of hours back and stores it in the two formats TimeUtil
        // writes, so getHoursSince reads exactly that many hours. The L suffix keeps the product
        // in long, and the suffix picks the screen's keys: none for the sticker screen, 1 for the
        // text screen.
        Date then = new Date(new Date().getTime() - hours * 3600_000L);
        prefs.edit().putBoolean("firstTimeUsingPremium" + suffix, true)
                .putString("checkedDate" + suffix, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(then))
                .putString("checkedTime" + suffix, new SimpleDateFormat("HH:mm:ss", Locale.US).format(then))
                .commit();
    }

    @Test
    public void rewardedVideoOpensPremiumStickersForADay() throws Exception {
        ActivityController<? extends Activity> controller = fromHome("Stickers");

        // The sticker screen's premium grid is premium_ with 38 stickers. The reward also stores
        // the flag and today's date, and a new rewarded ad is loaded.
        assertOpens(WechatShareStickerFragmentActivity.class, "premium_", 38, watchVideo(controller, 5));
        assertTrue(prefs.getBoolean("firstTimeUsingPremium", false));
        assertEquals(TimeUtil.getCurrentDate(), prefs.getString("checkedDate", null));
        assertTrue(RewardedAdManager.isRewardedAdLoaded());
        // Within the day a second click goes straight to the grid, with no dialog.
        assertOpens(WechatShareStickerFragmentActivity.class, "premium_", 38, click(controller.get(), 5));
    }

    @Test
    public void rewardedVideoOpensPremiumTextStickersForADay() throws Exception {
        ActivityController<? extends Activity> controller = fromHome("Text Stickers");

        assertOpens(WechatTextShareStickerFragmentActivity.class, "wishing_stickers", 26,
                watchVideo(controller, 2));
        assertTrue(prefs.getBoolean("firstTimeUsingPremium1", false));
        assertOpens(WechatTextShareStickerFragmentActivity.class, "wishing_stickers", 26,
                click(controller.get(), 2));
        // A reward from 25 hours ago is past the day, so the next click shows the dialog again.
        rewardedHoursAgo("1", 25);
        premiumDialog(controller.get(), 2);
    }

    @Test
    public void premiumAsksAgainAfterADayOrForAnUnreadableTimeAndCancelOpensNothing() throws Exception {
        Activity screen = fromHome("Stickers").get();

        rewardedHoursAgo("", 25);
        AlertDialog ask = premiumDialog(screen, 5);
        // The negative button only dismisses the dialog and starts no activity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HomeScreenTest.idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A date of 0 cannot be parsed, so getHoursSince returns Integer.MAX_VALUE and the dialog
        // returns. assertNotSame shows it is a newly built dialog.
        prefs.edit().putString("checkedDate", "0").commit();
        assertNotSame(ask, premiumDialog(screen, 5));

        // 23 hours is still inside the day, so the grid opens directly.
        rewardedHoursAgo("", 23);
        assertOpens(WechatShareStickerFragmentActivity.class, "premium_", 38, click(screen, 5));
    }

    private static android.support.v7.app.AlertDialog rateDialog(Activity screen) {
        screen.onBackPressed();
        // The rating dialog is the support-library AlertDialog, so it is fetched through
        // ShadowDialog and cast rather than through ShadowAlertDialog.
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        return rate;
    }

    private static void press(android.support.v7.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        HomeScreenTest.idle();
    }

    @Test
    public void firstBackAsksForARatingLaterStaysAndTheNextBackLeaves() throws Exception {
        Activity screen = fromHome("Stickers").get();

        // The negative button dismisses the dialog without leaving. The dialog only appears on the
        // first back press, so the second one finishes the screen.
        press(rateDialog(screen), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void needsWorkMailsFeedbackAndLoveItRatesForGood() throws Exception {
        Intent textScreen = new Intent(app, WechatTextStickersScreen.class).putExtra("type", "stickers");
        Activity screen = open(textScreen).get();
        // The neutral button starts a mail chooser and leaves rateapp false, so the next open asks
        // again.
        press(rateDialog(screen), DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertFalse(prefs.getBoolean("rateapp", false));

        screen = open(textScreen).get();
        // The positive button sets rateapp and opens the app's market page.
        press(rateDialog(screen), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("rateapp", false));
        assertEquals("market://details?id=me.halloween.sticker",
                shadowOf(screen).getNextStartedActivity().getDataString());

        screen = open(textScreen).get();
        // With rateapp set, back finishes the screen at once and shows no dialog.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void packageInstallRestartsTheOpenCategoryScreenWithItsType() throws Exception {
        // Each screen registers as the listener when opened. The broadcast finishes that screen
        // and starts its own class again with type stickers.
        for (String button : new String[] {"Stickers", "Text Stickers"}) {
            Activity screen = fromHome(button).get();

            // setClass makes the broadcast explicit, so it reaches the receiver without a matching
            // intent filter.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                    .setClass(app, WechatPackageInstallReciever.class));
            HomeScreenTest.idle();

            assertTrue(screen.isFinishing());
            Intent again = shadowOf(screen).getNextStartedActivity();
            assertEquals(screen.getClass().getName(), again.getComponent().getClassName());
            assertEquals("stickers", again.getStringExtra("type"));
        }
    }
}

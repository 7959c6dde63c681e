/*
 * Robolectric tests of the preference screen and the policy web page. Clicking list rows 0 to 3
 * toggles the link box or starts, in turn, the contact mail chooser, the rating view intent and
 * WebActivity. The link box's checked state is stored alongside an inverse key, disableLink, and
 * is reset to unchecked on the first open only. The web test checks the loaded page, that
 * JavaScript is enabled, and that the client keeps followed links inside the same WebView.
 */
package me.halloween.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private WechatSettingActivity open() {
        return Robolectric.buildActivity(WechatSettingActivity.class).setup().get();
    }

    /** Clicks the preference in this row of the settings list, as a tap does. */
    private static Intent click(WechatSettingActivity settings, int row) {
        ListView list = settings.getListView();
        // Position and id are both the row index. No child view is needed for the list's item
        // listener to run the preference's click.
        list.performItemClick(null, row, row);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsOpenContactRatingAndPolicy() {
        WechatSettingActivity settings = open();
        assertTrue(settings.findViewById(R.id.ad) != null);

        Intent contact = click(settings, 1);
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        // The contact address is the first entry of EXTRA_EMAIL in the wrapped mail intent.
        assertEquals("support@stickers.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent rate = click(settings, 2);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=me.halloween.sticker", rate.getDataString());
        assertEquals(WebActivity.class.getName(), click(settings, 3).getComponent().getClassName());
    }

    @Test
    public void linkBoxStartsUncheckedOnceAndStoresItsInverseAsDisableLink() {
        prefs.edit().putBoolean("checkbox_preference", true).commit();
        WechatSettingActivity settings = open();
        // Stored as true before the open, yet the first open resets it to false.
        assertFalse(prefs.getBoolean("checkbox_preference", true));

        click(settings, 0);
        assertTrue(prefs.getBoolean("checkbox_preference", false));
        // Trace: checked stores disableLink false, and the next click unchecks it and stores
        // disableLink true, the inverse each time.
        assertFalse(prefs.getBoolean("disableLink", true));
        click(settings, 0);
        assertTrue(prefs.getBoolean("disableLink", false));

        click(settings, 0);
        // The third click leaves the box checked, and a reopen keeps it, so the reset happens only
        // once.
        open();
        assertTrue(prefs.getBoolean("checkbox_preference", false));
    }

    @Test
    public void policyPageLoadsWithJavaScriptAndKeepsLinksInside() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.webView1);

        assertEquals("http://stickers.example/p/privacy-policy-facebook-ads-privacy.html",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The client loads the link in this same WebView, so the last loaded URL becomes the
        // followed one.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://stickers.example/more"));
        assertEquals("http://stickers.example/more", shadowOf(web).getLastLoadedUrl());
    }
}

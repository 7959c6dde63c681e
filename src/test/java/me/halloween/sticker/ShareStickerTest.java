/*
 * Robolectric tests of the two sticker grid screens, opened with the same type, category and
 * number extras a category button sends. Cells are built through the adapter, and a tap saves the
 * sticker as a PNG in a hidden folder on external storage, then shares it in a chooser through the
 * app's FileProvider authority. Other tests check titles, cell widths of a quarter or a half of
 * the screen, the one-time tutorial and the toast when storage is unmounted. They also check the
 * link text controlled by disableLink and that every drawable listed in the category arrays
 * decodes.
 */
package me.halloween.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import me.halloween.sticker.model.StickerItem;

@RunWith(RobolectricTestRunner.class)
public class ShareStickerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One external storage for all the tests, as FileProvider keeps the first one that it sees. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File("target/external-storage").getAbsoluteFile().toPath());
        // Storage is remounted before each test, because one test switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the grid as a category button does. */
    private AppCompatActivity open(Class<? extends AppCompatActivity> grid, String category, int count) {
        Intent intent = new Intent(app, grid).putExtra("type", "stickers")
                .putExtra("category", category).putExtra("number", "" + count);
        return Robolectric.buildActivity(grid, intent).setup().get();
    }

    /** Taps the sticker at this position and returns what the grid started. */
    private static Intent tap(AppCompatActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.stickers_grid);
        View cell = grid.getAdapter().getView(position, null, grid);
        // The adapter's cell is passed to performItemClick, so the click listener gets a view that
        // carries its StickerItem tag.
        grid.performItemClick(cell, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tappingAStickerSavesItAndSharesItsFile() throws Exception {
        AppCompatActivity screen = open(WechatShareStickerFragmentActivity.class, "ghost_sticker", 6);

        assertEquals("Ghost Stickers", screen.getSupportActionBar().getTitle());
        GridView grid = screen.findViewById(R.id.stickers_grid);
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        // Sticker grid cells are a quarter of the screen width, while the text grid's cells are
        // half.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 4, cell.getLayoutParams().width);
        // Position 2 maps to ghost_sticker3, because names are the prefix plus a 1-based index.
        assertEquals(R.drawable.ghost_sticker3, ((StickerItem) cell.getTag()).getResourceId());

        File saved = new File(Environment.getExternalStorageDirectory(),
                ".Stickers for whatsapp/sticker" + R.drawable.ghost_sticker3 + ".png");
        // Deleted first, so the read below proves that this tap wrote the file.
        saved.delete();

        Intent chooser = tap(screen, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With disableLink unset the text carries share_bitly, while disableLink false drops the
        // text entirely, as the last test shows.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_bitly)));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("me.halloween.sticker.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("sticker" + R.drawable.ghost_sticker3 + ".png"));
        // PNG, as the share declares, so the sticker keeps its transparent parts.
        assertEquals("image/png", send.getType());
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of any PNG file, after its first signature byte, are the ASCII letters PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void textGridUsesHalfWidthCellsAndSharesToo() throws Exception {
        AppCompatActivity screen = open(WechatTextShareStickerFragmentActivity.class, "wishing_stickers", 26);

        assertEquals("Wishing Stickers", screen.getSupportActionBar().getTitle());
        GridView grid = screen.findViewById(R.id.stickers_grid);
        assertEquals(26, grid.getAdapter().getCount());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2,
                grid.getAdapter().getView(0, null, grid).getLayoutParams().width);
        // Position 25 is the last of the 26 stickers, drawable wishing_stickers26.
        Intent send = tap(screen, 25).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()
                .endsWith("sticker" + R.drawable.wishing_stickers26 + ".png"));
        assertEquals("PNG", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                ".Stickers for whatsapp/sticker" + R.drawable.wishing_stickers26 + ".png").toPath()), 1, 3, "US-ASCII"));
    }

    @Test
    public void tutorialShowsOnTheFirstVisitOnlyAndTheCrossHidesIt() {
        // One shared flag covers both grids, so closing the tutorial on one keeps it hidden on the
        // other.
        AppCompatActivity first = open(WechatShareStickerFragmentActivity.class, "candy_", 6);
        View tutorial = first.findViewById(R.id.tut_relative);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        first.findViewById(R.id.crossbutton).performClick();
        assertNotEquals(View.VISIBLE, tutorial.getVisibility());

        AppCompatActivity next = open(WechatTextShareStickerFragmentActivity.class, "textchat_stickers", 6);
        assertNotEquals(View.VISIBLE, next.findViewById(R.id.tut_relative).getVisibility());
    }

    @Test
    public void noMountedStorageSharesNothingAndAnUnlinkedShareHasNoText() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppCompatActivity screen = open(WechatShareStickerFragmentActivity.class, "scary_sticker", 6);
        // With storage removed the tap starts nothing and only shows the insert toast.
        assertNull(tap(screen, 0));
        assertEquals("Please Insert a sdcard to send this Sticker", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("disableLink", false).commit();
        Intent send = tap(screen, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyStickerOfEveryCategoryDecodes() {
        Resources res = app.getResources();
        String[][] categories = {res.getStringArray(R.array.Stickers_categories),
                res.getStringArray(R.array.Text_Stickers_categories), res.getStringArray(R.array.cards_image_prefixs)};
        int[][] counts = {res.getIntArray(R.array.no_of_stickers), res.getIntArray(R.array.text_no_of_stickers),
                res.getIntArray(R.array.cards_image_numbers)};
        for (int set = 0; set < categories.length; set++) {
            for (int c = 0; c < categories[set].length; c++) {
                for (int i = 1; i <= counts[set][c]; i++) {
                    // Each name is the category prefix plus 1 to count. A missing or undecodable
                    // drawable gives a null bitmap, and the failure message names it.
                    int id = res.getIdentifier(categories[set][c] + i, "drawable", app.getPackageName());
                    assertNotNull(categories[set][c] + i, BitmapFactory.decodeResource(res, id));
                }
            }
        }
    }
}

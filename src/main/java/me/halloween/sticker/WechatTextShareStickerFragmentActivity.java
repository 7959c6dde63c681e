/*
 * Lists the stickers of one text category in a grid and shares a tapped sticker as a PNG image.
 * onCreate reads the category prefix and count from the intent, builds the names category1 to
 * categoryN for StickerAdapter, and shows a tutorial overlay until the first_time flag is stored.
 * A tap takes the resource id from the StickerItem tagged on the cell, writes the decoded bitmap
 * to a file in a hidden folder on external storage, and sends it through a FileProvider URI in an
 * ACTION_SEND chooser.
 */
package me.halloween.sticker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.halloween.sticker.adapter.StickerAdapter;
import me.halloween.sticker.model.StickerItem;
import me.halloween.sticker.util.ScreenUtils;

public class WechatTextShareStickerFragmentActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {
    private String category;
    private int stickerCount;

    private ArrayList<String> stickerNames;
    private StickerAdapter adapter;
    private GridView stickerGrid;
    private Toolbar toolbar;
    private AdView adView;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_text_activity_main);

        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // number arrives as a string, e.g. "12"; a missing or non-numeric extra makes parseInt
        // throw.
        stickerCount = Integer.parseInt(intent.getStringExtra("number"));

        stickerNames = new ArrayList<String>();
        // Needs category and stickerCount to be set first.
        populateStickerNames();

        initToolbar();
        setTitleForCategory();

        stickerGrid = findViewById(R.id.stickers_grid);

        // Lookup your adView in your activity's layout
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        setupGrid();
        stickerGrid.setOnItemClickListener(this);

        final RelativeLayout rel = findViewById(R.id.tut_relative);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // show the tutorial overlay on the first launch only
        if (!prefs.getBoolean("first_time", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_time", true);
            editor.commit();
            rel.setVisibility(View.VISIBLE);
        }
        // The cross button hides the overlay only on screen; the flag was already saved above.
        View cross = findViewById(R.id.crossbutton);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel.setVisibility(View.INVISIBLE);
            }
        });

    }

    // setting title for the screen depending on the category
    private void setTitleForCategory() {

        // Any category other than the two known prefixes leaves the title null.
        String title = null;

        if (category.equals("wishing_stickers"))
            title = "Wishing Stickers";

        else if (category.equals("textchat_stickers")) {

            title = "Textchat Stickers";

        }

        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds 1-based names, e.g. category "wishing_stickers" with count 3 gives wishing_stickers1,
     * wishing_stickers2 and wishing_stickers3; a count of 0 leaves the list empty.
     */
    private void populateStickerNames() {
        for (int i = 1; i <= stickerCount; i++)
            stickerNames.add(category + i);
    }


    private void setupGrid() {
        // Both size arguments are half the screen width, e.g. 540 on a screen 1080 pixels wide.
        adapter = new StickerAdapter(this, android.R.layout.simple_list_item_1, stickerNames, ScreenUtils.getScreenWidth(this) / 2,
                ScreenUtils.getScreenWidth(this) / 2, stickerCount);

        // randomly use the swing-in animation for the grid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Math.random() < 0.5) {

            SwingBottomInAnimationAdapter swingAnimAdapter = new SwingBottomInAnimationAdapter(adapter);
            swingAnimAdapter.setAbsListView(stickerGrid);
            stickerGrid.setAdapter(swingAnimAdapter);

        } else {
            stickerGrid.setAdapter(adapter);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Relies on the adapter tagging each cell view with its StickerItem; the resource id
        // travels as a string and saveStickerFile parses it back.
        StickerItem item = (StickerItem) v.getTag();
        shareSticker(String.valueOf(item.getResourceId()));
    }


    private void shareSticker(String stickerId) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        // disableLink defaults to true, so the share link text is added unless the preference has
        // been stored as false.
        if (prefs.getBoolean("disableLink", true)) {


            shareIntent.putExtra(Intent.EXTRA_TEXT, "- Share Via : \n" + getString(R.string.share_bitly));

        }

        // The file is written only when external storage is mounted; otherwise a toast asks for a
        // card and nothing is shared.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File file = saveStickerFile(stickerId);
            if (file == null) {
                Toast.makeText(this, "Error in sdcard", Toast.LENGTH_SHORT).show();
            } else {
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app, or getUriForFile throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,this.getApplicationContext().getPackageName()+".provider",file));
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        } else {
            Toast.makeText(this, "Please Insert a sdcard to send this Sticker",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the written file, or null when writing fails, which shareSticker reports with its
     * own toast.
     */
    private File saveStickerFile(String resourceId) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(resourceId));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        //create a file to write bitmap data
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + ".Stickers for whatsapp");

        // File.delete succeeds only for a plain file or an empty directory, so stickers saved
        // earlier remain; mkdirs then makes sure the folder exists.
        if (f.exists()) {
            f.delete();
        }
        f.mkdirs();
        // One file per resource id, e.g. 123 gives sticker123.png. Sharing the same sticker again
        // overwrites it, since FileOutputStream truncates the file.
        f = new File(Environment.getExternalStorageDirectory() + File.separator + ".Stickers for whatsapp" + File.separator + "sticker" + resourceId + ".png");
        try {

            //write the bytes in file
            f.createNewFile();
            // try-with-resources closes the stream even when the write throws, and that
            // IOException reaches the catch below.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            Toast.makeText(this, "Error in sdcard access",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            f = null;
        }
        return f;
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


}

/*
 * Shows a column of image buttons, one per sticker or card category chosen by the "type" extra,
 * reveals them with staggered slide-in animations, and opens the tapped category in
 * WechatShareStickerFragmentActivity. onCreate must build the buttons before loading categories,
 * because loadCategories tags the buttons that buildButtons creates. A background thread then
 * posts one message per button to animationHandler, which animates it on the main thread. The
 * fifth button gates premium stickers behind a rewarded video: onRewarded stores the grant time
 * and sets rewardGranted, and onResume then opens the premium set.
 */
package me.halloween.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import me.halloween.sticker.util.TimeUtil;

public class WechatStickersScreen extends AppCompatActivity implements View.OnClickListener, Restartable {

    // even buttons slide in from the right, odd buttons from the left
    Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the button index as a string, e.g. "3", which is parsed back; index
            // 3 is odd, so that button takes the from-left animation.
            int index = Integer.valueOf(String.valueOf(msg.obj));
            try {
                if (index % 2 == 0) {

                    Animation anim = AnimationUtils.loadAnimation(WechatStickersScreen.this,
                            R.anim.btn_fromright);
                    buttons[index].setAnimation(anim);
                    // The button was created INVISIBLE in buildButtons, so it only appears here,
                    // together with its animation.
                    buttons[index].setVisibility(View.VISIBLE);
                    buttons[index].startAnimation(anim);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(WechatStickersScreen.this,
                            R.anim.btn_fromleft);
                    buttons[index].setAnimation(anim);
                    buttons[index].setVisibility(View.VISIBLE);
                    buttons[index].startAnimation(anim);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Holds the id for the next created button; buildButtons starts at 1, so N buttons get ids 1
     * to N, and onClick acts only on ids 1 to 8.
     */
    int nextButtonId = 1;
    /**
     * Category prefixes and sticker counts, indexed by button tag; loadCategories fills them from
     * the sticker or the card arrays depending on type.
     */
    String[] categoryNames;
    int[] stickerCounts, serverStickerCounts;
    ImageButton[] buttons;
    private Toolbar toolbar;
    private AdView adView;
    private SharedPreferences sharedPrefs, premiumPrefs;
    /**
     * Counts back presses for the life of this activity; only the first one can show the rate
     * dialog.
     */
    private int backPressCount;
    // reveals the category buttons one after another
    Runnable animationRunner = new Runnable() {

        @Override
        public void run() {
            try {
                // Reads the static buttonCount, so buildButtons must have run before the thread
                // starts; posting one index every 200 ms makes four buttons appear over about 600
                // ms after the first.
                for (int i = 0; i < buttonCount; i++) {
                    Message m = animationHandler.obtainMessage(1, i + "");
                    animationHandler.sendMessage(m);
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String type;
    // if a premium sticker reward is granted to open premium stickers
    private boolean rewardGranted;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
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

    /**
     * Installs the layout toolbar as the action bar with an up arrow, whose android.R.id.home
     * click onOptionsItemSelected turns into finish().
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public MenuInflater getMenuInflater() {

        return super.getMenuInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_stickers_sreen);

        // Lookup your adView in your activity's layout
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Registers this activity as the Restartable for WechatPackageInstallReciever; restart()
        // relaunches it with the same intent.
        WechatPackageInstallReciever.setListener(this);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both fields point at the same default preferences, so the premium keys, the rate flag
        // and the ad counter share one store.
        premiumPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        initToolbar();

        // The "type" extra must be present, since buildButtons and loadCategories call type.equals
        // on it; any value other than "stickers" selects the card arrays.
        type = getIntent().getStringExtra("type");

        buildButtons(type);
        loadCategories(type);

        // Starts the staggered reveal only after the buttons exist and are tagged.
        new Thread(animationRunner).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();

        // check if a reward is granted for opening premium stickers (reward ad)
        if (rewardGranted) {
            // Cleared before opening, so a later resume, such as returning from the premium
            // screen, does not open it again.
            rewardGranted = false;
            openPremiumStickers();
        }
    }

    /**
     * Opens the fixed premium set, category prefix "premium_" with 38 stickers, without going
     * through categoryNames.
     */
    private void openPremiumStickers() {
        Intent intent = new Intent(WechatStickersScreen.this, WechatShareStickerFragmentActivity.class);
        intent.putExtra("type", "stickers");
        intent.putExtra("category", "premium_");
        intent.putExtra("number", "38");
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return super.onCreatePanelView(featureId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tag i lets openStickerCategory index categoryNames and stickerCounts; since ids start at 1,
     * the button with id 1 carries tag 0. Both arrays need at least buttonCount entries, or a
     * click throws ArrayIndexOutOfBoundsException.
     */
    private void loadCategories(String type) {
        if (type.equals("stickers")) {
            categoryNames = getResources().getStringArray(R.array.Stickers_categories);
            stickerCounts = getResources().getIntArray(R.array.no_of_stickers);
            for (int i = 0; i < buttonCount; i++) {
                buttons[i].setTag(i);
            }
        } else {
            categoryNames = getResources().getStringArray(R.array.cards_image_prefixs);
            stickerCounts = getResources().getIntArray(R.array.cards_image_numbers);
            for (int i = 0; i < buttonCount; i++) {
                buttons[i].setTag(i);
            }
        }

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    /**
     * Static, so every instance of this screen shares it, and it holds the length from the most
     * recent buildButtons call.
     */
    public static int buttonCount;

    private void buildButtons(String type) {


        String[] buttonLayoutNames;
        if (type.equals("stickers")) {
            buttonLayoutNames = getResources().getStringArray(R.array.Stickers_categories_layoutbutton_names);
            // The server sticker counts are read only for the sticker type.
            serverStickerCounts = getResources().getIntArray(R.array.Final_no_of_stickers_onServer);
        } else {
            buttonLayoutNames = getResources().getStringArray(R.array.Cards_categories_layoutbutton_names);
        }
        // The number of buttons comes from the layout-name array, so adding an entry there adds a
        // button, which loadCategories must also cover.
        buttonCount = buttonLayoutNames.length;
        buttons = new ImageButton[buttonCount];

        LinearLayout buttonsContainer = findViewById(R.id.buttons_container);

        for (int i = 0; i < buttonCount; i++) {
            buttons[i] = new ImageButton(this);
            buttons[i].setVisibility(View.INVISIBLE);
            buttons[i].setOnClickListener(this);
            buttons[i].setBackgroundResource(android.R.color.transparent);

            // button ids start at 1 and are matched in onClick
            buttons[i].setId(nextButtonId);
            nextButtonId++;

            setButtonImage(buttons[i], buttonLayoutNames[i], i);

            buttonsContainer.addView(buttons[i]);

        }

    }

    /**
     * Looks up drawables named after the button name plus "_normal" and "_hover", e.g. "ghost"
     * gives ghost_normal and ghost_hover; if either is missing, getIdentifier returns 0 and
     * getDrawable throws.
     */
    public void setButtonImage(ImageButton button, String buttonName, int i) {

        int drawableResID = getResources().getIdentifier(buttonName + "_normal", "drawable", getPackageName());
        int drawablePressedResID = getResources().getIdentifier(buttonName + "_hover", "drawable", getPackageName());

        // mutate gives these drawables their own state, so a state change on one button does not
        // reach other drawables loaded from the same resource.
        Drawable buttonImage = getResources().getDrawable(drawableResID).mutate();
        Drawable buttonImagePressed = getResources().getDrawable(drawablePressedResID).mutate();

        StateListDrawable imageStateListDrawable = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and a pressed button is also enabled; in the other order the hover image would
        // never show.
        imageStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, buttonImagePressed);
        imageStateListDrawable.addState(new int[]{android.R.attr.state_enabled}, buttonImage);

        button.setImageDrawable(imageStateListDrawable);

    }

    @Override
    public void onClick(View view) {
        Log.d("check", view.getId() + "");
        // Dispatches on the ids set in buildButtons: 1 to 4 and 6 to 8 open the category at the
        // view's tag, 5 runs the premium check, and any other id does nothing.
        switch (view.getId()) {
            case 1:

                openStickerCategory(view);
                break;

            case 2:

                openStickerCategory(view);
                break;
            case 3:

                openStickerCategory(view);
                break;
            case 4:

                openStickerCategory(view);
                break;

            case 5:

                // if checking premium reward for the first time
                if (!premiumPrefs.getBoolean("firstTimeUsingPremium", false)) {
                    showPremiumDialog();
                } else {

                    // continue checking if the premium reward expired
                    String checkedTime = premiumPrefs.getString("checkedTime", "0");
                    String checkedDate = premiumPrefs.getString("checkedDate", "0");

                    // The stored date and time mark the last reward; more than 24 hours since
                    // then, e.g. 25, asks for a new video, while 24 or fewer opens the premium
                    // stickers directly.
                    long hours = TimeUtil.getHoursSince(checkedDate, checkedTime);

                    // if premium reward is expired
                    if (hours > 24) {
                        showPremiumDialog();
                    } else {
                        // reward not expired, open premium stickers
                        openPremiumStickers();
                    }

                }

                break;

            case 6:

                openStickerCategory(view);
                break;

            case 7:

                openStickerCategory(view);
                break;

            case 8:

                openStickerCategory(view);
                break;

        }

    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick Cancel or Ok;
     * Ok starts the rewarded ad and closes the dialog. Exceptions while building or showing it are
     * swallowed, and no dialog appears.
     */
    private void showPremiumDialog() {
        try {


            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AppCompatAlertDialogStyle);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Watch The Video For Using Premium Stickers For A Day!");
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When user chooses not to do so
                    dialog.cancel();

                }
            });
            builder.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // show the rewarded video ad to the user
                    showRewardedAd();
                    dialog.cancel();
                }
            });
            builder.create().show();
        } catch (Exception e) {

        }
    }

    // shows the rewarded ad if it is loaded
    private void showRewardedAd() {

        // When no rewarded ad is loaded the tap has no visible effect; RewardedAdManager holds the
        // shared ad instance.
        if (RewardedAdManager.isRewardedAdLoaded()) {

            RewardedVideoAd rewardedVideoAd = RewardedAdManager.getRewardedAd();
            if (rewardedVideoAd != null) {
                // The listener is attached before show() so that this activity receives the reward
                // callbacks.
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // Requests the next ad as soon as one closes, so a later premium request
                        // has one ready.
                        RewardedAdManager.loadRewardedAd(WechatStickersScreen.this);
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                        // onResume picks this flag up and opens the premium stickers when the
                        // activity is back in the foreground.
                        rewardGranted = true;

                        // Rewarded! Allow using premium Stickers!
                        if (!premiumPrefs.getBoolean("firstTimeUsingPremium", false)) {

                            // Both branches store the current date and time as the start of a new
                            // 24-hour window; only this branch also sets the flag that onClick
                            // checks.
                            SharedPreferences.Editor editor = premiumPrefs.edit();
                            editor.putBoolean("firstTimeUsingPremium", true);
                            editor.putString("checkedTime", TimeUtil.getCurrentTime());
                            editor.putString("checkedDate", TimeUtil.getCurrentDate());
                            // commit writes synchronously, so the new window is stored before the
                            // next check in onClick.
                            editor.commit();

                        } else {

                            SharedPreferences.Editor editor = premiumPrefs.edit();
                            editor.putString("checkedTime", TimeUtil.getCurrentTime());
                            editor.putString("checkedDate", TimeUtil.getCurrentDate());
                            editor.commit();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {

                        // A failed load only shows a toast; the flag stays unset and no premium
                        // stickers open.
                        Toast.makeText(WechatStickersScreen.this, "Please try again!", Toast.LENGTH_SHORT).show();

                    }
                });

            }

            RewardedAdManager.show();
        }
    }

    /**
     * The view's tag, set in loadCategories, picks the prefix and the count, both passed as
     * strings; the type extra is always "stickers", whatever this screen's type.
     */
    private void openStickerCategory(View view) {

        Intent intent = new Intent(WechatStickersScreen.this, WechatShareStickerFragmentActivity.class);
        intent.putExtra("type", "stickers");
        intent.putExtra("category", categoryNames[Integer.valueOf(view.getTag().toString())]);
        intent.putExtra("number", "" + stickerCounts[Integer.valueOf(view.getTag().toString())]);

        startActivity(intent);

        // show an interstitial ad on every other opened category
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // appRunCounter goes up and is saved on each category opening; an interstitial shows on
        // odd totals, e.g. the 1st, 3rd and 5th, only if one is already loaded, after which the
        // next one is requested.
        int counter = sharedPrefs.getInt("appRunCounter", 0);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("appRunCounter", ++counter);
        editor.commit();

        if (counter % 2 != 0) {

            if (InterstitialAdManager.isInterstitialAdLoaded()) {
                InterstitialAdManager.showInterstitialAd();
                InterstitialAdManager.loadInterstitialAd(this);
            }
        }

    }


    @Override
    public void restart() {

        // Relaunches with the original intent, so the type extra, and with it the button set, is
        // kept.
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {

        backPressCount++;
        // Only the first back press can show the dialog, and only while rateapp is unset; any
        // later press leaves normally, so after "Later" the user presses back again to leave.
        if (backPressCount == 1 && !sharedPrefs.getBoolean("rateapp", false)) {

            showRateDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * "Later" just dismisses; "Needs Work" opens an email chooser with a feedback subject; "Love
     * it!" stores rateapp so the dialog never returns, then opens this package's store page.
     * Exceptions while building or showing it are swallowed.
     */
    public void showRateDialog() {

        try {
            Builder rateAlert = new Builder(this, R.style.AppCompatAlertDialogStyle);
            rateAlert.setIcon(R.drawable.icon);
            rateAlert.setTitle(getResources().getString(R.string.app_name));
            rateAlert.setMessage(
                    "We are constantly working to improve this app for you. " + "\n"
                            + "If you enjoy using " + getString(R.string.app_name)
                            + ", please take a moment to rate it. Thank You!")
                    .setCancelable(false)
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).setNeutralButton("Needs Work", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
                            // The message/rfc822 type narrows the chooser to apps that handle
                            // email.
                            emailintent.setType("message/rfc822");
                            emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@stickers.example"});
                            emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for " + getResources().getString(R.string.app_name));
                            startActivity(Intent.createChooser(emailintent, "Choose"));
                            dialog.cancel();
                        }
                    }).setPositiveButton("Love it!", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("rateapp", true);
                            editor.commit();
                            Intent gotomarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(gotomarket);
                            dialog.cancel();
                        }
                    });

            rateAlert.create().show();

        } catch (Exception e) {

        }
    }

}

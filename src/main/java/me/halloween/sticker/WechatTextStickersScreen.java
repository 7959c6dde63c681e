/*
 * Shows a column of category buttons for either text stickers or cards, chosen by the intent's
 * "type" extra, and opens a share screen for the tapped category. onCreate builds the buttons from
 * resource arrays and loads the matching names and counts. It then starts a background thread that
 * posts one message per button to animationHandler, which reveals each button on the main thread.
 * The second button opens only within 24 hours of watching a rewarded video, tracked in shared
 * preferences and through the rewardGranted flag read in onResume. Other taps count opens and may
 * show an interstitial, and the first back press may ask for a rating.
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
import android.support.v4.app.TaskStackBuilder;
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

public class WechatTextStickersScreen extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, Restartable {
    /**
     * Category names indexed by button position, filled in loadCategoryData from the sticker or
     * card resource array.
     */
    String[] categoryNames;
    /**
     * Count passed to the share screen for each category, with the same indexing as categoryNames.
     */
    int[] stickerCounts;
    /**
     * Static and set by setupButtons. loadCategoryData and buttonRevealTask loop up to it, so
     * setupButtons must run before either.
     */
    public static int categoryCount;
    /**
     * Only filled when type is "stickers".
     */
    int[] serverStickerCounts;
    ImageButton[] categoryButtons;
    /**
     * Ids are handed out from 1 upward in button order, so the first button gets id 1 and the
     * second gets id 2, which onClick switches on.
     */
    int nextButtonId = 1;
    String type;
    /**
     * Created in a field initializer, so it is bound to the thread constructing the activity. This
     * lets buttonRevealTask change views from its worker thread by posting messages here.
     */
    Handler animationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.obj carries the button index as a string. Even indexes play btn_fromright and
            // odd ones play btn_fromleft, so index 0 enters from the right and index 1 from the
            // left.
            int i = Integer.valueOf(String.valueOf(msg.obj));

            Animation anim = null;
            try {
                if (i % 2 == 0) {
                    anim = AnimationUtils.loadAnimation(WechatTextStickersScreen.this, R.anim.btn_fromright);
                    categoryButtons[i].setAnimation(anim);
                    categoryButtons[i].setVisibility(View.VISIBLE);
                    categoryButtons[i].startAnimation(anim);
                } else {
                    anim = AnimationUtils.loadAnimation(WechatTextStickersScreen.this, R.anim.btn_fromleft);
                    categoryButtons[i].setAnimation(anim);
                    categoryButtons[i].setVisibility(View.VISIBLE);
                    categoryButtons[i].startAnimation(anim);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs on its own thread. It posts one message per index with a 200 ms sleep between them,
     * which staggers the reveals: five buttons start appearing over about 800 ms.
     */
    Runnable buttonRevealTask = new Runnable() {
        public void run() {
            // reveal the buttons one after another
            try {
                for (int i = 0; i < categoryCount; i++) {
                    Message msg = animationHandler.obtainMessage(1, "" + i);
                    animationHandler.sendMessage(msg);
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Toolbar toolbar;
    private SharedPreferences appPrefs;
    private SharedPreferences premiumPrefs;
    /**
     * Counts back presses for this instance only; onBackPressed uses it to limit the rate dialog
     * to the first press.
     */
    private int backPressCount;
    private AdView adView;
    /**
     * Set by the rewarded ad's onRewarded callback and consumed in onResume, so the share screen
     * opens once the user returns from the video.
     */
    private boolean rewardGranted;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean supportShouldUpRecreateTask(Intent targetIntent) {
        return super.supportShouldUpRecreateTask(targetIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean toReturn = false;

        // The toolbar's home/up item simply finishes this screen rather than navigating to a
        // parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Shows the up arrow on the toolbar; its taps arrive as android.R.id.home in
        // onOptionsItemSelected.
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

        // The banner follows the activity lifecycle: it loads here, resumes in onResume, pauses in
        // onPause and is destroyed in onDestroy.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Registers this screen as the listener of the package install receiver.
        WechatPackageInstallReciever.setListener(this);

        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Both preference fields point at the same default preferences file, so the premium keys
        // and the rating keys live together.
        premiumPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        initToolbar();

        // The extra is expected to be present: "stickers" picks the sticker arrays and any other
        // value picks the card arrays.
        type = getIntent().getStringExtra("type");

        // setupButtons must run before loadCategoryData, which tags the buttons in categoryButtons
        // and loops up to categoryCount.
        setupButtons(type);

        loadCategoryData(type);

        // Started last, so every button already exists and is invisible when the reveal messages
        // arrive.
        Thread animationThread = new Thread(buttonRevealTask);
        animationThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // The flag is reset before opening the share screen, so returning to this screen later
        // does not open it a second time.
        if (rewardGranted) {
            rewardGranted = false;
            openShareScreen();
        }
    }

    private void openShareScreen() {
        // Opens a fixed premium category with a fixed sticker count instead of using a button tag.
        Intent shareIntent = new Intent(WechatTextStickersScreen.this, WechatTextShareStickerFragmentActivity.class);
        shareIntent.putExtra("type", "stickers");
        shareIntent.putExtra("category", "wishing_stickers");
        shareIntent.putExtra("number", "26");
        startActivity(shareIntent);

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
    public void supportNavigateUpTo(Intent intent) {
        super.supportNavigateUpTo(intent);
    }

    @Override
    public android.support.v7.app.ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    private void loadCategoryData(String type) {

        // Each button's tag is its index, which openCategory uses to look up the name and the
        // count. The two branches differ only in which arrays they load. Those arrays must hold at
        // least categoryCount entries.
        if (type.equals("stickers")) {
            categoryNames = getResources().getStringArray(R.array.Text_Stickers_categories);
            stickerCounts = getResources().getIntArray(R.array.text_no_of_stickers);
            for (int i = 0; i < categoryCount; i++) {
                categoryButtons[i].setTag(i);
            }
        } else {
            categoryNames = getResources().getStringArray(R.array.cards_image_prefixs);
            stickerCounts = getResources().getIntArray(R.array.cards_image_numbers);
            for (int i = 0; i < categoryCount; i++) {
                categoryButtons[i].setTag(i);
            }
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    private void setupButtons(String type) {
        String[] categoriesButtonNames = null;

        // The button name array alone decides how many buttons exist; serverStickerCounts is
        // loaded only for stickers.
        if (type.equals("stickers")) {
            categoriesButtonNames = getResources().getStringArray(R.array.Text_Stickers_categories_layoutbutton_names);
            serverStickerCounts = getResources().getIntArray(R.array.Final_no_of_stickers_onServer);
        } else {
            categoriesButtonNames = getResources().getStringArray(R.array.Cards_categories_layoutbutton_names);
        }

        // categoryCount equals the number of button names, so six names give six buttons with ids
        // 1 to 6.
        categoryCount = categoriesButtonNames.length;
        categoryButtons = new ImageButton[categoryCount];


        LinearLayout container = findViewById(R.id.buttons_container);

        for (int i = 0; i < categoryCount; i++) {
            categoryButtons[i] = new ImageButton(this);
            // Buttons start invisible so that the staggered animations from buttonRevealTask can
            // reveal them.
            categoryButtons[i].setVisibility(View.INVISIBLE);
            categoryButtons[i].setOnClickListener(this);
            categoryButtons[i].setBackgroundResource(android.R.color.transparent);

            // Ids increase with position, and onClick treats id 2 (index 1) as the premium button.
            categoryButtons[i].setId(nextButtonId);
            nextButtonId++;

            setButtonDrawables(categoryButtons[i], categoriesButtonNames[i], i);
            container.addView(categoryButtons[i]);
        }

    }

    public void setButtonDrawables(ImageButton btn, String drawablePrefix, int position) {

        // Drawable names are the prefix plus "_normal" and "_hover", so each button name needs
        // both drawables in this package; getIdentifier returns 0 when no match exists.
        int normalDrawableId = getResources().getIdentifier(drawablePrefix + "_normal", "drawable", this.getPackageName());
        int hoverDrawableId = getResources().getIdentifier(drawablePrefix + "_hover", "drawable", this.getPackageName());

        Drawable normalDrawable;
        Drawable hoverDrawable;

        normalDrawable = getResources().getDrawable(normalDrawableId).mutate();
        hoverDrawable = getResources().getDrawable(hoverDrawableId).mutate();

        // The pressed state is added first because a StateListDrawable uses the first entry that
        // matches. A pressed button is also enabled, so with the enabled entry first it would
        // always show the normal image.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, hoverDrawable);
        states.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

        btn.setImageDrawable(states);
    }

    @Override
    public void onClick(View v) {
        Log.d("check", "" + v.getId());
        // Id 2 is gated by a rewarded video; every other id opens its category by its tag.
        switch (v.getId()) {
            case 1:
                openCategory(v);
                break;
            case 2:

                // Until a first reward sets this flag, the user must watch a video. After that,
                // access depends on the hours passed since the stored reward date and time.
                if (!premiumPrefs.getBoolean("firstTimeUsingPremium1", false)
                        ) {
                    showPremiumDialog();
                } else {
                    String oldTime = premiumPrefs.getString("checkedTime1", "0");
                    int timeDifference = TimeUtil.getHoursSince(premiumPrefs.getString("checkedDate1", "0"), oldTime);
                    // More than 24 hours since the last reward shows the dialog again: 25 hours
                    // prompts, while exactly 24 still opens the share screen.
                    if (timeDifference > 24) {
                        showPremiumDialog();
                    } else {
                        openShareScreen();
                    }
                }
                break;
            default:
                openCategory(v);
                break;
        }
    }

    private void showPremiumDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WechatTextStickersScreen.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setIcon(R.drawable.icon);
            dialogBuilder.setTitle(R.string.app_name);
            dialogBuilder
                    .setMessage("Watch The Video For Using Premium Stickers For A Day!")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Plays the video only if one is loaded; otherwise the dialog just
                            // closes and nothing is shown.
                            showRewardedAd();
                            dialog.cancel();

                        }
                    });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    private void showRewardedAd() {
        // When no rewarded ad is ready this does nothing, so the tap has no visible effect.
        if (RewardedAdManager.isRewardedAdLoaded()) {
            RewardedVideoAd rewardedAd = RewardedAdManager.getRewardedAd();
            if (rewardedAd != null) {
                // The listener is attached before show, because RewardedAdManager.show clears its
                // reference to the ad.
                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
                        // Because show cleared the manager's reference, a new ad is requested when
                        // the video closes, so the next premium tap can play one.
                        RewardedAdManager.loadRewardedAd(WechatTextStickersScreen.this);
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // onResume reads this flag and opens the share screen once the video is
                        // dismissed and the activity comes back.
                        rewardGranted = true;

                        // Both branches store the current time and date that onClick measures the
                        // 24 hours from; the first reward also sets firstTimeUsingPremium1.
                        if (!premiumPrefs.getBoolean("firstTimeUsingPremium1", false)) {
                            SharedPreferences.Editor editor = premiumPrefs.edit();
                            editor.putBoolean("firstTimeUsingPremium1", true);
                            editor.putString("checkedTime1", TimeUtil.getCurrentTime());
                            editor.putString("checkedDate1", TimeUtil.getCurrentDate());
                            editor.commit();


                        } else {
                            SharedPreferences.Editor editor = premiumPrefs.edit();
                            editor.putString("checkedTime1", TimeUtil.getCurrentTime());
                            editor.putString("checkedDate1", TimeUtil.getCurrentDate());
                            editor.commit();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Toast.makeText(WechatTextStickersScreen.this, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Ad is loaded,  will show Ad
            RewardedAdManager.show();
        }

    }

    private void openCategory(View v) {
        Intent myIntent = new Intent(WechatTextStickersScreen.this, WechatTextShareStickerFragmentActivity.class);
        myIntent.putExtra("type", "stickers");
        // The tag set in loadCategoryData is the button's index. For example, tag 3 opens
        // categoryNames[3] and passes stickerCounts[3] as a string.
        myIntent.putExtra("category", categoryNames[Integer.valueOf(v.getTag().toString())]);
        myIntent.putExtra("number", "" + stickerCounts[Integer.valueOf(v.getTag().toString())]);
        startActivity(myIntent);
        // appRunCounter1 is stored in preferences, so the count of category opens carries over
        // between launches.
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int runCounter = appPrefs.getInt("appRunCounter1", 0);
        SharedPreferences.Editor editor = appPrefs.edit();
        runCounter++;
        editor.putInt("appRunCounter1", runCounter);
        editor.commit();
        // Interstitials are tried only on odd counts, such as the 1st, 3rd and 5th opens, and only
        // if one has already loaded.
        if (runCounter % 2 != 0) {
            if (InterstitialAdManager.isInterstitialAdLoaded()) {
                InterstitialAdManager.showInterstitialAd();
                // Showing clears the manager's ad, so a new one is requested right away for a
                // later odd count.
                InterstitialAdManager.loadInterstitialAd(this);
            }
        }
    }

    @Override
    public void restart() {
        // Relaunches this screen with its original intent, keeping the same "type" extra.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        backPressCount++;
        // Only the first back press can show the dialog, and only while "rateapp" is false. The
        // second press, or any press after rating, leaves the screen.
        if (backPressCount == 1 && !appPrefs.getBoolean("rateapp", false)) {
            showRateDialog();
        } else
            super.onBackPressed();
    }

    public void showRateDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(WechatTextStickersScreen.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setIcon(R.drawable.icon);
            dialogBuilder.setTitle(getResources().getString(R.string.app_name));
            dialogBuilder
                    .setMessage("We are constantly working to improve this app for you. \nIf you enjoy using "
                            + getString(R.string.app_name) + ", please take a moment to rate it. Thank You!")
                    .setCancelable(false)
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        // Leaves rateapp unset, so the next back press leaves the screen and the
                        // prompt returns on a later visit.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNeutralButton("Needs Work", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // Sends feedback by mail through a chooser; rateapp stays unset, so
                            // the prompt can appear again on a later visit.
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setType("message/rfc822");
                            email.putExtra(
                                    Intent.EXTRA_EMAIL,
                                    new String[]{"feedback@mail.example"});
                            email.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    "Feedback for "
                                            + WechatTextStickersScreen.this.getResources()
                                            .getString(R.string.app_name));
                            WechatTextStickersScreen.this.startActivity(Intent.createChooser(
                                    email, "Choose"));
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Love it!", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting rateapp stops the prompt on later visits; the market: URI
                            // then opens the store page for this package.
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putBoolean("rateapp", true);
                            editor.commit();
                            WechatTextStickersScreen.this.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + getPackageName())));
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog ratedialog = dialogBuilder.create();
            ratedialog.show();
        } catch (Exception e) {
        }
    }
}

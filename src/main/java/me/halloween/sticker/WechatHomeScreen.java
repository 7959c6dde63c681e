package me.halloween.sticker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

/**
 * Main screen. It loads the banner and interstitial ads, schedules the recurring reminder once,
 * asks for storage access, and routes exit through the interstitial and GoodByeActivity.
 */
public class WechatHomeScreen extends Activity {
	public static int counter = 0;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private static String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
		       Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private SharedPreferences prefs;
	
	@Override
	public LayoutInflater getLayoutInflater() {
		return super.getLayoutInflater();
	}

	@Override
	public Intent getParentActivityIntent() {
		return super.getParentActivityIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return super.dispatchTrackballEvent(ev);
	}

	/**
	 * Leaving through the interstitial depends on onAdClosed: closing the ad opens GoodByeActivity
	 * and ends this screen.
	 */
	public void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdClosed() {
				startActivity(new Intent(WechatHomeScreen.this,
						GoodByeActivity.class));
				finish();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void closeContextMenu() {
		super.closeContextMenu();
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public String getCallingPackage() {
		return super.getCallingPackage();
	}

	@Override
	public ComponentName getComponentName() {
		return super.getComponentName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_home_screen);
		RewardedAdManager.loadRewardedAd(this);
		InterstitialAdManager.loadInterstitialAd(WechatHomeScreen.this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		interstitialAd = new InterstitialAd(this);
		interstitialAd
				.setAdUnitId(getResources().getString(R.string.interestial_id));
		loadInterstitialAd();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The alarmset flag limits scheduling to the first launch. The flag is committed before
		// scheduleAlarm runs, so if scheduling throws, later launches do not schedule again.
		boolean alreadyScheduled = pref.getBoolean("alarmset", false);
		if(alreadyScheduled!=true){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("alarmset", true);
		editor.commit();
		scheduleAlarm();
		}
		if (ActivityCompat.checkSelfPermission(WechatHomeScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {		             
		    requestStoragePermissions(WechatHomeScreen.this);		            
		}
		ImageView settings_button = findViewById(R.id.setting_button);
		settings_button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

		         Intent in = new Intent(WechatHomeScreen.this, WechatSettingActivity.class);
		         startActivity(in);
		    }
		});

	}
	private void requestStoragePermissions(final Activity activity) {		        
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		            != PackageManager.PERMISSION_GRANTED) {

			   // Request code 1 must match the case handled in onRequestPermissionsResult.
			   ActivityCompat.requestPermissions(activity, storagePermissions, 1);

		} 
	}
	 @Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
		        switch (requestCode) {
		            case 1: {
		                // Only the first result is checked, which belongs to
		                // READ_EXTERNAL_STORAGE. An empty array, as from a cancelled request,
		                // counts as denied.
		                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		                    // permission granted, nothing more to do
		                } else {
		                    Toast.makeText(this, getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
		                }
		            }
		            break;
		        }
		    }
	
   public void scheduleAlarm(){
     // Construct an intent that will execute the AlarmReceiver 
	   Intent intent = new Intent(WechatHomeScreen.this, WechatAlarmReceiver.class);
	   PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
	   // Get the AlarmManager service
	   AlarmManager  am = (AlarmManager) getSystemService(ALARM_SERVICE);
	   // The first trigger is today at 20:15 local time, keeping the current seconds. If that
	   // moment has already passed, the alarm is due at once.
	   Calendar calendar = Calendar.getInstance();
	   calendar.setTimeInMillis(System.currentTimeMillis());
	   calendar.set(Calendar.HOUR_OF_DAY, 20);
	   calendar.set(Calendar.MINUTE, 15);
	   // 3 days give a 72-hour interval. Being inexact, delivery may be shifted so the
	   // system can batch alarms.
	   am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
               3 * AlarmManager.INTERVAL_DAY, sender);
	 
   }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public Intent getIntent() {
		return super.getIntent();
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

	/**
	 * Back never closes the screen directly; it always goes through the confirmation dialog.
	 */
	@Override
	public void onBackPressed() {

		showExitDialog();

	}

	private void showExitDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				WechatHomeScreen.this, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setIcon(R.drawable.icon);
		alertDialogBuilder.setTitle(R.string.app_name);

		alertDialogBuilder.setMessage("Do you really want to exit?");
		alertDialogBuilder.setPositiveButton("Yes, Sure!",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						showAdThenExit();
					}
				});

		alertDialogBuilder.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * With no interstitial loaded, this skips straight to the farewell screen. Otherwise the ad's
	 * onAdClosed performs the same exit after the ad.
	 */
	private void showAdThenExit() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			startActivity(new Intent(WechatHomeScreen.this,
					GoodByeActivity.class));
			finish();

		}
	}
	public void tap(View v){
		Intent in = new Intent(this, WechatStickersScreen.class);
		in.putExtra("type", "stickers");
		startActivity(in);
	}
	public void taptextstickers(View v){
		Intent in = new Intent(this, WechatTextStickersScreen.class);
		in.putExtra("type", "stickers");
		startActivity(in);
	}

	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return super.dispatchKeyShortcutEvent(event);
	}
}

package me.halloween.sticker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WechatSettingActivity extends PreferenceActivity implements
Preference.OnPreferenceClickListener {
	private AdView adView;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		setContentView(R.layout.ad_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		adView = findViewById(R.id.ad);
	    adView.loadAd(new AdRequest.Builder().build());		
		// Only on the very first open, the link checkbox is forced unchecked. The firsttimestatus
		// flag keeps this from repeating.
		boolean firststatus = prefs.getBoolean("firsttimestatus", false);
		if (firststatus != true) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firsttimestatus", true);
			editor.commit();
			CheckBoxPreference linkcheck = (CheckBoxPreference) findPreference("checkbox_preference");
			linkcheck.setChecked(false);
		}

		CheckBoxPreference linkcheck = (CheckBoxPreference) findPreference("checkbox_preference");
		linkcheck.setOnPreferenceClickListener(this);
		Preference contactus = findPreference("prefcontactus");
		contactus.setOnPreferenceClickListener(this);
		Preference rateus = findPreference("prefrateus");
		rateus.setOnPreferenceClickListener(this);
		Preference policy = findPreference("prefpolicy");
		policy.setOnPreferenceClickListener(this);
		Preference webprivacy = findPreference("prefpolicy");
		webprivacy.setOnPreferenceClickListener(this);
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();

		if (key.equals("checkbox_preference")) {
			// The checkbox has already stored its new state when this listener runs, so this reads
			// the value just chosen.
			boolean linkchkstatus = prefs.getBoolean("checkbox_preference",
					false);
			// disableLink is stored as the inverse of the checkbox. The share screen adds the link
			// text only while disableLink is true, which is its default when unset.
			if (linkchkstatus == true) {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("disableLink", false);
				editor.commit();

			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("disableLink", true);
				editor.commit();
			}
		} else if (key.equals("prefcontactus")) {
			sendFeedbackEmail();
		} else if (key.equals("prefrateus")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		} else if (key.equals("prefpolicy")) {
			startActivity(new Intent(WechatSettingActivity.this,
					WebActivity.class));
		}
		// Returning false leaves the default click handling in place for every key.
		return false;
	}
	private void sendFeedbackEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@stickers.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for"
				+ getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(i, "Choose"));
	}
}

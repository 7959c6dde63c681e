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

/**
 * Grid for one sticker category. Tapping a sticker writes it to a file on external storage and
 * shares it through a FileProvider URI.
 */
public class WechatShareStickerFragmentActivity extends android.support.v7.app.AppCompatActivity implements
		AdapterView.OnItemClickListener {

	private ArrayList<String> stickerNames;
	private GridView stickerGrid;
	private String category;
	private int count;
	private StickerAdapter stickerAdapter;
	private SharedPreferences prefs;
	private AdView adView;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_activity_main);
		Intent xtras = getIntent();
		category = xtras.getStringExtra("category");
		// The number extra must be a decimal string. A missing or non-numeric value makes parseInt
		// throw, and onCreate fails.
		count = Integer.parseInt(xtras.getStringExtra("number"));
		stickerNames = new ArrayList<String>();
		buildStickerNames();
		setupToolbar();
		setTitleForCategory();
	
		stickerGrid = findViewById(R.id.stickers_grid);
		adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		setupGrid();
		stickerGrid.setOnItemClickListener(this);
		  final RelativeLayout tutorialLayout = findViewById(R.id.tut_relative);
		  prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The tutorial overlay appears only on the first visit to any category, because the
			// flag is shared. The cross button hides it.
			boolean first_time_status= prefs.getBoolean("first_time", false);
			if(first_time_status!=true)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_time", true);
				editor.commit();
				tutorialLayout.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.crossbutton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tutorialLayout.setVisibility(View.INVISIBLE);
					
				}
			});
		
	}

	/**
	 * A category not listed here leaves title null.
	 */
	private void setTitleForCategory(){
		String title = null;
		 if(category.equals("candy_")){
			 title = "Candy Stickers";
		 }else if(category.equals("emoji_stickers")){
			 title = "Emoji Stickers";
		 }else if(category.equals("ghost_sticker")){
			 title = "Ghost Stickers";
		 }else if(category.equals("halloween_hat")){
			 title = "Hat Stickers";
		 }else if(category.equals("monster_stickers")){
			 title = "Monster Stickers";
		 }else if(category.equals("other_stickers")){
			 title = "Other Stickers";
		 }else if(category.equals("pumpkin_stickers")){
			 title = "Pumpkin Stickers";
		 }else if(category.equals("scary_sticker")){
			 title = "Scary sticker";
		 }
		 getSupportActionBar().setTitle(title);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Names are the category plus a 1-based index. For example, ghost_sticker with count 3 gives
	 * ghost_sticker1, ghost_sticker2 and ghost_sticker3.
	 */
	private void buildStickerNames() {
		for (int i = 1; i <= count; i++) {
			stickerNames.add(category + i);
		}
	}

	private void setupGrid() {
		// Both size arguments are a quarter of the screen width, e.g. 270 for a 1080 px wide
		// screen.
		stickerAdapter = new StickerAdapter(this,
				android.R.layout.simple_list_item_1, stickerNames,
				ScreenUtils.getScreenWidth(this) / 4, ScreenUtils.getScreenWidth(this) / 4, count);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// About half the time the grid gets the swing-in animation. The choice is made again
			// each time the activity is created.
			float number = (float) Math.random();

			if (number < 0.5) {
				SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
						stickerAdapter);
				animationAdapter.setAbsListView(stickerGrid);
				stickerGrid.setAdapter(animationAdapter);

			} else {
				stickerGrid.setAdapter(stickerAdapter);
			}

		} else {
			stickerGrid.setAdapter(stickerAdapter);
		}
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View clickedView,
			int position, long id) {
		// The cell's tag must hold a StickerItem. Its resource id is passed on as a decimal string
		// and parsed back in saveStickerToFile.
		StickerItem item = (StickerItem) clickedView.getTag();
		shareSticker(String.valueOf(item.getResourceId()));

	}

	private void shareSticker(String stickerId) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/png");

		// The default is true: the share text is included unless the settings screen has stored
		// disableLink as false.
		if (prefs.getBoolean("disableLink", true)) {
			String shareBody = "- Share Via : \n"
					+ getString(R.string.share_bitly);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		}
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = saveStickerToFile(stickerId);
			if (file == null) {
				Toast.makeText(WechatShareStickerFragmentActivity.this,
						"Error in sdcard", Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra(
						Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(
								this,
								getApplicationContext().getPackageName()
										+ ".provider", file));
				intent.setType("image/png");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		} else {
			Toast.makeText(WechatShareStickerFragmentActivity.this,
					"Please Insert a sdcard to send this Sticker",
					Toast.LENGTH_SHORT).show();

		}
	}

	private File saveStickerToFile(String stickerId) {
		Bitmap imageToSend = BitmapFactory.decodeResource(getResources(),
				Integer.parseInt(stickerId));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		imageToSend.compress(Bitmap.CompressFormat.PNG, 100, bos);

		File stickerDir = new File(
				Environment.getExternalStorageDirectory()
						+ File.separator
						+ ".Stickers for whatsapp");
		// delete() removes only an empty directory, so stickers saved earlier stay. mkdirs then
		// makes sure the directory exists.
		if (stickerDir.exists()) {
			stickerDir.delete();
		}
		stickerDir.mkdirs();
		// The file name is sticker<resource id>.png, so sharing the same sticker again overwrites
		// its earlier copy.
		String imageName = "sticker" + stickerId + ".png";
		File stickerFile = new File(
				Environment.getExternalStorageDirectory()
						+ File.separator + ".Stickers for whatsapp"
						+ File.separator + imageName);
		try {
			stickerFile.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(stickerFile)) {
				fos.write(bos.toByteArray());
			}

		} catch (IOException e) {
			// On any write failure the method returns null, and the caller then reports an sdcard
			// error.
			stickerFile = null;
			Toast.makeText(WechatShareStickerFragmentActivity.this,
					"Error in sdcard access", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return stickerFile;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

package me.halloween.sticker;

import android.os.Bundle;
import android.os.Handler;

public class GoodByeActivity extends android.support.v7.app.AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_bye);
		// Closes itself 2000 ms after the layout is shown; the user does not have to leave it.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {		      
		        finish();
		    }
		}, 2000);
	}
}

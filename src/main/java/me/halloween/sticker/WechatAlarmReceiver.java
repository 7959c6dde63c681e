package me.halloween.sticker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

/**
 * Fired by the repeating alarm that WechatHomeScreen.scheduleAlarm sets. Each broadcast posts one
 * notification with a randomly picked message, and tapping it opens WechatHomeScreen.
 */
public class WechatAlarmReceiver extends BroadcastReceiver {
public  final String[] messages = {
    "Share with your love ones new mesmerising love emoji", 
    "Enjoy this season of love by getting free bunch of cutest romantic stickers", 
    "Give your chat more romance ", 
    "Let's share these beautiful love stickers",
    "Make your chat more loving by sending these emoji, Let's start now",
     "Do romance on social chat with love stickers, It's so easy now",
     "Bored with the traditional emoticons now it's time to get the new trendy emoticons",
     "Time for Most exciting and cutest love Stickers for your chat",
     "Make chat a heart felting and melodies experience by sharing these Romantic stickers, and have a great time",
    "Get here the Latest collection of Love Emoticons ever",
     "Share New Love Stickers over social media"
};

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    @Override

    public void onReceive(Context context, Intent intent) {
        // For our recurring task, we'll just display a message
        showNotification(context);

		
    }
    
    private void showNotification(Context context){
        // The intent to be invoked when user taps on the notification
        Intent resultIntent = new Intent(context, WechatHomeScreen.class);

        // Now we define a PendingIntent variable 
        // The pending intent takes an existing intent (our resultIntent defined above)
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,                      // Our context 
                0,                      // Zero request code
                resultIntent,           // Pointer to the Intent that should be executed
                0);                     // Zero flags
        Uri soundUri = RingtoneManager.getDefaultUri(  
                RingtoneManager.TYPE_NOTIFICATION);  
        String msg = messages[randomMessageIndex()];
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setSound(soundUri);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

	/**
	 * Yields 0 to messages.length - 1 inclusive, so any of the messages can be picked.
	 */
	private int randomMessageIndex() {
		Random random = new Random(); 
		return random.nextInt(messages.length);
	}
}

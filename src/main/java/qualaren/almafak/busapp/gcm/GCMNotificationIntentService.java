package qualaren.almafak.busapp.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.parentApp.FullChildrenListActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class GCMNotificationIntentService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "", Message = "";
        try {
            title = remoteMessage.getData().get("title");
            Message = remoteMessage.getData().get("body");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent goToNextActivity = new Intent (this, FullChildrenListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity (this, 0, goToNextActivity, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource (getResources (), R.mipmap.ic_launcher);
        String channelId = "my_channel_01";


        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLights(Color.BLUE, 1, 1)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.drawable.ic_bus)
                .setLargeIcon(bitmap)
                .setContentText(Message);


        NotificationManager notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.fcm_fallback_notification_channel_label);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify (new Random ().nextInt(1000), notification.build());

    }
}

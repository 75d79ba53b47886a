/*
 * Posts a "Photo Saved" notification for an image file, with the default notification sound, that
 * closes when tapped. Tapping opens the image in a viewing app through a FileProvider content URI
 * that carries read permission. The id given by the caller serves as both the notification id and
 * the request code of its pending intent.
 */
package com.pritaren.photomix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

public class Notifications {
    Context context;
    private static final String TAG = "Notifications";
    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public Notifications(Context context) {
        this.context = context;
    }

    public void addNotification(String path , int id ,String img_name){

        NotificationCompat.Builder builder =new NotificationCompat.Builder(context);
         File file = new File(path);




        Intent intent = new Intent();
        intent.setAction (android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file must lie under a path covered by the app's FileProvider authority for this call
        // to return a URI.
        Uri photoURI = FileProvider.getUriForFile(context, "com.pritaren.photomix.provider", file);
        intent.setDataAndType(photoURI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // FLAG_CANCEL_CURRENT with the id as request code replaces any earlier pending intent for
        // that id, and notify with the same id replaces the earlier notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.check);
        builder.setContentTitle("Photo Saved");
        builder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id,builder.build());
    }
}

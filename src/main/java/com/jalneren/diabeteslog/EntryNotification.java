/*
 * Builds and posts a status-bar notification when a reminder broadcast arrives, then calls the
 * alarm setup again. The reminder id carried in the intent is loaded into a Reminder, whose
 * profile is passed to Utilities and whose type picks the entry-type label shown in a custom
 * RemoteViews layout. Tapping the notification opens EditEntry_Pager with that reminder id and
 * entry type.
 */
package com.jalneren.diabeteslog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalneren.diabeteslog.classes.Reminder;

public class EntryNotification extends BroadcastReceiver {

    public static final String REMINDER_ID = "reminderId";

    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
Notification notification;
        // When the intent carries no reminder id, -1 is passed to LoadById unchanged.
        int intReminderId = intent.getIntExtra(REMINDER_ID, -1);
        Reminder r = new Reminder(context);
        r.LoadById(intReminderId);
        // This runs before the message text is built, so the {p} placeholder below is filled from
        // the profile name read back after this call.
        Utilities.setActiveProfileName(context, r.Profile_Id);

        // Reminder_Type is used directly as an index into the entry_type_codes array, so it must
        // lie within that array's bounds.
        String strLongText = context.getResources().getStringArray(R.array.entry_type_codes)[r.Reminder_Type];
        contentView.setTextViewText(R.id.text, context.getString(R.string.notice_entry).
                                               replace("{e}", strLongText).
                                               replace("{p}", Utilities.getActiveProfileName(context)));

        notification = new Notification(R.drawable.ic_launcher, "Custom Notification", when);
        notification.contentView = contentView;

        Intent editEntryIntent = new Intent(context, EditEntry_Pager.class);
        editEntryIntent.putExtra(REMINDER_ID, intReminderId);
        editEntryIntent.putExtra("entryType", r.Reminder_Type);

        Log.v("Reminder Type", r.Reminder_Type.toString());
        Log.v("Reminder Desc", strLongText);


        // With request code 0 and FLAG_UPDATE_CURRENT, a later reminder replaces the extras of an
        // existing pending intent, so a tap opens the most recent reminder's id and type.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, editEntryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        //LED
        notification.ledOnMS = 500; //Set led blink
        notification.ledOffMS = 1000; //Set led blink
        notification.ledARGB = 0xFFFF0000; //Set led color

        Uri soundUri = Uri.parse("android.resource://com.jalneren.diabeteslog/" + R.raw.notification_sound);

        notification.sound = soundUri;
        notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;



        // The fixed id 1 makes each new reminder replace the previous notification instead of
        // adding another.
        notificationManager.notify(1, notification);

        // Every delivered reminder ends with this call, after its notification has been posted.
        new NotificationAlarm(context).setAlarm();


    }
}

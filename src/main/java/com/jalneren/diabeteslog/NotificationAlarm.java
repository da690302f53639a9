/*
 * Schedules one exact wakeup broadcast to EntryNotification for the soonest upcoming reminder.
 * setAlarm first calls clearAlarms, then loads all reminders, saves each one's next time through
 * Update, and points the alarm at the earliest of them. Both methods build the PendingIntent from
 * the same component with request code 0. That shared identity is what lets the cancel in
 * clearAlarms hit the alarm set here.
 */
package com.jalneren.diabeteslog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalneren.diabeteslog.classes.Reminder;
import com.jalneren.diabeteslog.classes.Reminders;

import java.util.Date;

public class NotificationAlarm {

    Context context;
    AlarmManager am;

    public NotificationAlarm(Context c) {
        context = c;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm() {

        // Cancelling first means that when no reminder has a next time, no alarm from an earlier
        // call stays set.
        clearAlarms();

        try {

            Reminders reminders = new Reminders(context);

            reminders.LoadReminders();

            Date currentTime = new Date(System.currentTimeMillis());

            Thread.sleep(500);

            Date next = null;
            for(Reminder r : reminders.reminders) {

                if(r.getNextReminder()!=null){

                    Intent reminderIntent = new Intent(context, EntryNotification.class);
                    // The extras carry the reminder's id and type to EntryNotification when the
                    // alarm fires.
                    reminderIntent.putExtra("reminderId", r.Reminder_Id);
                    reminderIntent.putExtra("entryType",r.Reminder_Type);

                    r.Reminder_Time = r.getNextReminder();
                    if(r.Reminder_Time == null) {
                        Log.v("Reminder:","Deleting Old Reminder");
                        r.Delete();
                    }
                    else {
                        // The next time is saved before the comparison below, so every reminder
                        // that has a next time is stored, including ones that do not get the
                        // alarm.
                        r.Update();
                        // FLAG_UPDATE_CURRENT reuses the one PendingIntent and replaces its
                        // extras, so only a reminder due before the one already set replaces
                        // its alarm. The earliest reminder with a next time wins.
                        if (next == null || r.Reminder_Time.before(next)) {
                            next = r.Reminder_Time;
                            PendingIntent reminderIntentPending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, reminderIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock
                            // time even when the device is idle.
                            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, r.getNextReminder().getTime(), reminderIntentPending);
                            Log.v("Alarm Time", r.getNextReminder().toString());
                        }
                    }

                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAlarms() {
        try {
            Intent reminderIntent = new Intent(context, EntryNotification.class);
            PendingIntent reminderIntentPending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, reminderIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // Any failure while cancelling is swallowed, so setAlarm still goes on to schedule.
            am.cancel(reminderIntentPending);
        }
        catch(Exception e) { }
    }

}

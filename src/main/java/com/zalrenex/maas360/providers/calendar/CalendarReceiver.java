package com.zalrenex.maas360.providers.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger3;

/**
 * Target of the calendar's SCHEDULE_ALARM alarm. The calendar provider that schedules event
 * reminders is not part of this agent, so the agent only cancels an alarm left from an earlier
 * version (see DataMigrator); a late alarm is logged and dropped.
 */
public class CalendarReceiver extends BroadcastReceiver {

    private static final String TAG = CalendarReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info(TAG, "Calendar alarm ignored: ", String.valueOf(intent.getAction()));
    }
}

/*
 * Sends one CGM history reading as a broadcast addressed to a single receiver class, carrying the
 * reading's device time and value.
 */
package com.brisafen;

import android.content.Intent;

import com.zenlator.cgms.CgmsApplication;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity;

public class BrisafenTools {
    public static void send(CgmHistoryEntity dataMonitorHistory) {
        Intent intent = new Intent();
        // Setting both package and class targets one component, so only that receiver gets the
        // broadcast.
        intent.setClassName("info.nightscout.androidaps", "info.nightscout.androidaps.receivers.DataReceiver");
        intent.setAction("com.zenlator.cgms.EXTRA_BG");
        // Device time and event data must be non-null, or these calls throw.
        intent.putExtra("time", dataMonitorHistory.getDeviceTime().getTime());
        intent.putExtra("bg", dataMonitorHistory.getEventData().doubleValue());
        CgmsApplication.Companion.getInstance().sendBroadcast(intent);
    }
}

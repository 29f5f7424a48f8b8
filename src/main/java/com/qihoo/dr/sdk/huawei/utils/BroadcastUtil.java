/*
 * Sends, registers and unregisters in-process broadcasts through LocalBroadcastManager, matched by
 * action string only; sent intents carry no extras.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the plug-in's screens and services.
 */
public final class BroadcastUtil {
    public static void sendLocalBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void registerLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        // The receiver gets only intents sent through LocalBroadcastManager, not system
        // broadcasts. Pair each registration with unregisterLocalReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        // Removes the receiver from every action it was registered for.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}

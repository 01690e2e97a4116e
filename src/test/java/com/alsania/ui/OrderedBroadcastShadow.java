package com.alsania.ui;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The test host's receiver shadow (robolectric.properties). Robolectric 4.18.1 sets an ordered
 * broadcast's pending result on the receiver when it posts the delivery, and finishes the
 * receiver's current result when the delivery runs: two ordered broadcasts posted to one receiver
 * before the main looper runs (the chat service sends them from the chat connection's thread)
 * finished the second twice ("Broadcast already finished") and the first never. Here each delivery
 * finishes the ordered result posted for it, in the order they were posted, as on a phone.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastShadow extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver real;
    private final Queue<BroadcastReceiver.PendingResult> posted = new ConcurrentLinkedQueue<>();
    /** The result of a plain broadcast, set just before its delivery runs. */
    private volatile BroadcastReceiver.PendingResult plain;

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        reflector(Receiver.class, real).setPendingResult(result);
        if (result != null && real.isOrderedBroadcast()) {
            posted.add(result);
        } else {
            plain = result;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        if (plain != null && plain == real.getPendingResult()) {
            plain = null;
        } else if (!posted.isEmpty()) {
            reflector(Receiver.class, real).setPendingResult(posted.poll());
        }
        super.onReceive(context, intent, abort);
    }

    @ForType(BroadcastReceiver.class)
    interface Receiver {
        @Direct
        void setPendingResult(BroadcastReceiver.PendingResult result);
    }
}

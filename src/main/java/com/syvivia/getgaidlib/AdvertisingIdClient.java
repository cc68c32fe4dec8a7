/*
 * Reads the advertising id by binding to the Play services advertising-id service and making one
 * raw Binder call. The calling thread waits on a latch for onServiceConnected, then sends a
 * request parcel and reads the id from the reply. The connection is unbound on every path after a
 * successful bind, including a timeout or a failed call. Remote errors surface as exceptions from
 * the call.
 */
package com.syvivia.getgaidlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' advertising-id service, over its Binder.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    /**
     * Blocks until the service answers, so it must not run on the main thread; returns null when the service is
     * absent or does not connect.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // A one-slot array lets the anonymous connection hand the binder back, since a local
        // variable captured by it cannot be reassigned.
        final IBinder[] binder = new IBinder[1];
        // Counted down once on connect; the waiting thread resumes only after binder[0] has been
        // set.
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The explicit package makes the intent reach only the Play services app.
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Nothing is bound when bindService returns false, so this path skips the unbind in
            // the finally block.
            return null;
        }
        try {
            // Waits at most 10 seconds; on a timeout, or when the service handed over no binder,
            // this returns null, and the finally block still unbinds.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match the service's descriptor, or the remote side
                // rejects the call.
                data.writeInterfaceToken(DESCRIPTOR);
                // Transaction code 1 asks the service for the id. Flag 0 makes the call
                // synchronous, so the reply is filled when it returns.
                binder[0].transact(TRANSACTION_GET_ID, data, reply, 0);
                // Rethrows any exception the service wrote into the reply before the id is read,
                // so an error is never taken for an id.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels come from the shared pool and go back to it even when the call
                // throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs after the reply is read or on any failure, so the service is never left bound.
            context.unbindService(connection);
        }
    }
}

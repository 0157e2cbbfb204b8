/*
 * Reads the device's advertising identifier and its limit-tracking flag from Google Play services
 * over a raw binder. fetch first checks that the store package is installed. It then binds the
 * identifier service and blocks on AdvertisingServiceConnection until the binder arrives.
 * AdvertisingIdProxy makes two transactions on that binder, and their results are packed into
 * AdvertisingIdInfo. The service is unbound in a finally block whether the calls succeed or throw,
 * and fetch must run off the main thread because it blocks waiting for a connection callback.
 */
package com.iqiyi.qilin.trans.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

class AdvertisingIdFetcher {

    static AdvertisingIdInfo fetch(Context context) throws Exception {
        // Service connection callbacks are delivered on the main thread, so blocking there in
        // takeBinder would wait for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is not installed; that exception propagates
            // to the caller and no bind is attempted.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }
        AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false result means the service could not be bound, so the method throws before any
        // binder is awaited.
        boolean bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bindResult) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Blocks until onServiceConnected puts the binder in the queue.
            AdvertisingIdProxy adInterface = new AdvertisingIdProxy(connection.takeBinder());
            return new AdvertisingIdInfo(adInterface.getAdvertisingId(),
                    adInterface.isLimitAdTrackingEnabled(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on failure, so each successful bind is matched by one unbind.
            context.unbindService(connection);
        }
    }


    private static final class AdvertisingServiceConnection implements ServiceConnection {
        boolean consumed = false;
        /**
         * Capacity one: the connection callback hands over a single binder and takeBinder waits on
         * it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException ignored) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder takeBinder() throws InterruptedException {
            // Refuses a second take, which would block because the connection puts a binder into
            // the queue only on connect.
            if (this.consumed)
                throw new IllegalStateException();
            this.consumed = true;
            return this.binderQueue.take();
        }
    }

    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder remoteBinder;

        AdvertisingIdProxy(IBinder pRemoteBinder) {
            this.remoteBinder = pRemoteBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.remoteBinder;
        }

        String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The interface token is written first so the remote side can check the
                // descriptor, and readException rethrows any error the service reported before the
                // reply string is read.
                this.remoteBinder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The argument is sent as an int, 1 for true and 0 for false, and any nonzero int
                // in the reply is read back as true.
                data.writeInt(defaultValue ? 1 : 0);
                this.remoteBinder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    public static final class AdvertisingIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String pAdvertisingId, boolean pLimitAdTrackingEnabled) {
            this.advertisingId = pAdvertisingId;
            this.limitAdTracking = pLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            // For example, id "abc" with tracking limited gives {"aaid":"abc","lat":"1"}.
            return "{\"aaid\":\"" + this.advertisingId + "\",\"lat\":\"" + (limitAdTracking ? "1" : "0") + "\"}";
        }
    }
}

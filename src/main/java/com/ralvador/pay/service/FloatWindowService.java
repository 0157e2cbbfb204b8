/*
 * Service with no bound interface: onBind returns null, so binding yields no IBinder.
 */
package com.ralvador.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatWindowService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
}

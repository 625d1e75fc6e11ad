/*
 * Bound service that hands every client the same CloudConfigGetterImpl binder, created on the
 * first onBind.
 */
package com.alterel.cloudconfig.cube.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CloudGetterService extends Service {

    private IBinder cloudGetter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (cloudGetter == null){
            cloudGetter = new CloudConfigGetterImpl();
        }
        return cloudGetter;
    }
}

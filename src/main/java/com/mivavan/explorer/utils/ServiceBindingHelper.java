/*
 * Tracks a bound-service connection with two flags: isRegistered records that bindService accepted
 * the request, and isBinding records that the service is connected. Subclasses that override the
 * connection callbacks need to call super to keep isBound correct.
 */
package com.mivavan.explorer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceBindingHelper implements ServiceConnection {

    private boolean isBinding = false;

    private boolean isRegistered = false;

    public boolean isBound() {
        return isBinding;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.isBinding = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.isBinding = false;
    }

    public void doBindService(Context context, Class serviceClass) {
        if (!this.isRegistered) {
            // bindService returns false when the service cannot be bound, leaving isRegistered
            // false so a later call tries again.
            this.isRegistered = context.bindService(new Intent(context, serviceClass), ServiceBindingHelper.this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Both flags are reset here because an explicit unbind does not trigger onServiceDisconnected.
     */
    public void doUnBindService(Context context) {
        if (this.isRegistered) {
            context.unbindService(ServiceBindingHelper.this);
            this.isRegistered = false;
            this.isBinding = false;
        }
    }

}

/*
 * Opens the app's main activity once managed profile provisioning completes. The receiver's
 * context is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.app.aplication.locker.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.aplication.locker.MainActivity;

public class BasicDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}

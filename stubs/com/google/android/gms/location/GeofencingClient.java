/*
 * Stand-in for Google Play services' GeofencingClient (see Geofence): adds geofences to, and
 * removes them from, the GeofencingDevice of the app.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class GeofencingClient {
    private final GeofencingDevice device;

    GeofencingClient(Context context) {
        device = GeofencingDevice.of(context);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        device.add(request.geofences, pendingIntent);
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        device.remove(registration -> requestIds.contains(registration.geofence.requestId));
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        device.remove(registration -> registration.pendingIntent.equals(pendingIntent));
        return Task.forResult(null);
    }
}

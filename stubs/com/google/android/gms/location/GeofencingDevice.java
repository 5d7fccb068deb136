/*
 * The device side of the Google Play services geofencing stand-in (see Geofence). It keeps the
 * geofences registered by the app and, told that the device is at a point, sends an ENTER event
 * to the PendingIntent of each geofence that the device has come inside; told of a service error,
 * it sends that error to every registered PendingIntent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class GeofencingDevice {
    private static final Map<Context, GeofencingDevice> DEVICES = new WeakHashMap<>();

    static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Context context;
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final Set<String> inside = new HashSet<>();

    private GeofencingDevice(Context context) {
        this.context = context;
    }

    /** The device that the app runs on. */
    static synchronized GeofencingDevice of(Context context) {
        return DEVICES.computeIfAbsent(context.getApplicationContext(), GeofencingDevice::new);
    }

    synchronized void add(List<Geofence> geofences, PendingIntent pendingIntent) {
        for (Geofence geofence : geofences) {
            registrations.put(geofence.requestId, new Registration(geofence, pendingIntent));
            inside.remove(geofence.requestId);
        }
    }

    synchronized void remove(Predicate<Registration> which) {
        registrations.values().removeIf(which);
        inside.retainAll(registrations.keySet());
    }

    /** The request ids of the geofences registered now. */
    public static List<String> registeredRequestIds(Context context) {
        GeofencingDevice device = of(context);
        synchronized (device) {
            return new ArrayList<>(device.registrations.keySet());
        }
    }

    /** The device is now at this point: ENTER events for the geofences it has come inside. */
    public static void moveTo(Context context, double latitude, double longitude) {
        GeofencingDevice device = of(context);
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        synchronized (device) {
            for (Registration registration : device.registrations.values()) {
                Geofence geofence = registration.geofence;
                float[] distance = new float[1];
                Location.distanceBetween(latitude, longitude, geofence.latitude, geofence.longitude, distance);
                boolean isInside = distance[0] <= geofence.radius;
                if (!isInside) {
                    device.inside.remove(geofence.requestId);
                } else if (device.inside.add(geofence.requestId)
                        && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.computeIfAbsent(registration.pendingIntent, key -> new ArrayList<>()).add(geofence.requestId);
                }
            }
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : entered.entrySet()) {
            Intent event = new Intent();
            event.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
            event.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entry.getValue());
            device.send(entry.getKey(), event);
        }
    }

    /** The geofencing service failed with errorCode (one of GeofenceStatusCodes). */
    public static void reportError(Context context, int errorCode) {
        GeofencingDevice device = of(context);
        Set<PendingIntent> pendingIntents = new HashSet<>();
        synchronized (device) {
            for (Registration registration : device.registrations.values()) {
                pendingIntents.add(registration.pendingIntent);
            }
        }
        for (PendingIntent pendingIntent : pendingIntents) {
            device.send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode));
        }
    }

    private void send(PendingIntent pendingIntent, Intent event) {
        try {
            pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            remove(registration -> registration.pendingIntent.equals(pendingIntent));
        }
    }
}

package com.briviza.stubs.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.Observable;
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the fused location updates of Google Play services behind ReactiveLocationProvider (Play services
 * is not installed under Robolectric, so its client never connects): the updates come from the platform's GPS
 * provider instead, which Robolectric's ShadowLocationManager drives. The last known fix is handed over first,
 * then each fix the test or the start sets with {@code ShadowLocationManager.simulateLocation}; without any fix
 * nothing comes, as with a device that finds none.
 */
@Implements(value = ReactiveLocationProvider.class, isInAndroidSdk = false)
public class ShadowReactiveLocationProvider {

    @Implementation
    protected Observable<Location> getUpdatedLocation(LocationRequest request) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        return Observable.create(emitter -> {
            LocationListener listener = emitter::onNext;
            emitter.setCancellable(() -> manager.removeUpdates(listener));
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                emitter.onNext(last);
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                    Looper.getMainLooper());
        });
    }
}

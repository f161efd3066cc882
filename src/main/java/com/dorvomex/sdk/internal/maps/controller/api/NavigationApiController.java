/*
 * Wraps the callback-based navigation calls of a Venue into RxJava Observables so callers can
 * subscribe instead of passing listeners. Each method builds an Observable with Observable.create.
 * Its subscribe action creates fresh listeners bound to that subscriber and then starts the venue
 * call, so nothing reaches the venue until subscription and each new subscription repeats the
 * request. A success listener emits the single result and then completes. A failure listener logs
 * the message and turns it into onError with a plain Exception. Two of the show methods cast to
 * DefaultVenue and only log when given any other Venue.
 */
package com.dorvomex.sdk.internal.maps.controller.api;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Holds only static factory methods and no instance state, so all per-request state lives in the
 * listeners captured by each subscription.
 */
public class NavigationApiController {

    /**
     * Tag passed to Logger.error for the two DefaultVenue type checks; the warning calls in this
     * class do not use it.
     */
    private static final String TAG = "NavigationApiController";

    /**
     * Emits the segments of the direct route between the two positions, limited to the given
     * security categories, as one array followed by completion, or an error if the venue reports
     * failure.
     */
    public static Observable<NavigationSegment[]> getNavigationDirectSegments(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        // create defers the venue call to subscribe time: building the Observable does no work,
        // and subscribing twice issues two separate segment requests.
        return Observable.create(new Observable.OnSubscribe<NavigationSegment[]>() {
            @Override
            public void call(final Subscriber<? super NavigationSegment[]> subscriber) {
                // The subscriber parameter is final so these anonymous listeners, which the venue
                // calls later, can still reach it.
                Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener = new Venue.OnGetNavigationSegmentsListener() {
                    @Override
                    public void onGetNavigationSegments(NavigationSegment[] navigationSegments) {
                        // Exactly one value is emitted and then the stream ends, so operators such
                        // as first() or toBlocking().single() see one item.
                        subscriber.onNext(navigationSegments);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("getNavigationDirectSegments exceptionMessage=[" + exceptionMessage + "]");
                        // The venue reports failure only as text, so the new Exception carries
                        // just that message via getMessage(), not a cause from the venue side.
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                // If the venue invokes a listener synchronously, the events arrive before call
                // returns; either way they go only to this subscription's subscriber.
                venue.getNavigationDirectSegments(
                        mapView,
                        startPosition,
                        endPosition,
                        allowedSecurityCategories,
                        onGetNavigationSegmentsListener,
                        onGetNavigationSegmentsFailureListener);
            }
        });
    }

    /**
     * Asks the venue to draw the direct route as primary and the accessible route as secondary on
     * the map view. Only a failure listener is passed, so this code emits neither onNext nor
     * onCompleted: a subscriber hears only of failures, through onError, and a successful display
     * produces no event here.
     */
    public static Observable<Void> showNavigationDirectAsPrimaryAndAccessibleAsSecondary(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("showNavigationAccessibleAsPrimaryAndDirectAsSecondary exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                // Uses the method declared on Venue, so unlike showNavigationDirect this works
                // with any Venue implementation.
                venue.showNavigationDirectAsPrimaryAndAccessibleAsSecondary(
                        mapView,
                        startPosition,
                        endPosition,
                        allowedSecurityCategories,
                        onGetNavigationSegmentsFailureListener);
            }
        });
    }

    /**
     * Same as the method above with the roles swapped: accessible route primary, direct route
     * secondary. It likewise signals only failure, through onError.
     */
    public static Observable<Void> showNavigationAccessibleAsPrimaryAndDirectAsSecondary(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("showNavigationAccessibleAsPrimaryAndDirectAsSecondary exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                venue.showNavigationAccessibleAsPrimaryAndDirectAsSecondary(
                        mapView,
                        startPosition,
                        endPosition,
                        allowedSecurityCategories,
                        onGetNavigationSegmentsFailureListener);
            }
        });
    }


    /**
     * Accessible-route counterpart of getNavigationDirectSegments, with the same single-emission
     * and error contract, but the segments come from the venue's accessible-route request.
     */
    public static Observable<NavigationSegment[]> getNavigationAccessibleSegments(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<NavigationSegment[]>() {
            @Override
            public void call(final Subscriber<? super NavigationSegment[]> subscriber) {
                Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener = new Venue.OnGetNavigationSegmentsListener() {
                    @Override
                    public void onGetNavigationSegments(NavigationSegment[] navigationSegments) {
                        subscriber.onNext(navigationSegments);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("getNavigationAccessibleSegments exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                venue.getNavigationAccessibleSegments(
                        mapView,
                        startPosition,
                        endPosition,
                        allowedSecurityCategories,
                        onGetNavigationSegmentsListener,
                        onGetNavigationSegmentsFailureListener);
            }
        });
    }

    /**
     * Shows the accessible route and also emits its segments. It works only through
     * DefaultVenue.showNavigationAccessibleInternal, which is reached by casting rather than
     * through the Venue type.
     */
    public static Observable<NavigationSegment[]> showNavigationAccessible(
        Venue venue,
        MapView mapView,
        Position startPosition,
        Position endPosition,
        List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<NavigationSegment[]>() {
            @Override
            public void call(final Subscriber<? super NavigationSegment[]> subscriber) {
                Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener = new Venue.OnGetNavigationSegmentsListener() {
                    @Override
                    public void onGetNavigationSegments(NavigationSegment[] navigationSegments) {
                        subscriber.onNext(navigationSegments);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("showNavigationAccessible exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                // instanceof is false for null, so a null venue takes the else branch here instead
                // of throwing.
                if (venue instanceof DefaultVenue) {
                    ((DefaultVenue) venue).showNavigationAccessibleInternal(
                            mapView,
                            startPosition,
                            endPosition,
                            allowedSecurityCategories,
                            onGetNavigationSegmentsListener,
                            onGetNavigationSegmentsFailureListener);
                } else {
                    // In this branch no listener is handed to any venue, so the subscriber
                    // receives no onNext, onCompleted or onError; only this log entry records the
                    // type mismatch.
                    Logger.error(TAG, "Expected DefaultVenue in showNavigationAccessible");
                }
            }
        });
    }

    /**
     * Direct-route twin of showNavigationAccessible. It has the same DefaultVenue requirement, and
     * any other Venue produces no event for the subscriber.
     */
    public static Observable<NavigationSegment[]> showNavigationDirect(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<NavigationSegment[]>() {
            @Override
            public void call(final Subscriber<? super NavigationSegment[]> subscriber) {
                Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener = new Venue.OnGetNavigationSegmentsListener() {
                    @Override
                    public void onGetNavigationSegments(NavigationSegment[] navigationSegments) {
                        subscriber.onNext(navigationSegments);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("showNavigationDirect exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                if (venue instanceof DefaultVenue) {
                    ((DefaultVenue) venue).showNavigationDirectInternal(
                            mapView,
                            startPosition,
                            endPosition,
                            allowedSecurityCategories,
                            onGetNavigationSegmentsListener,
                            onGetNavigationSegmentsFailureListener);
                } else {
                    Logger.error(TAG, "Expected DefaultVenue in showNavigationDirect");
                }
            }
        });
    }


    /**
     * Emits the array of accessibility option strings the venue reports for the route between the
     * two positions, then completes. The failure listener type is shared with the segment methods,
     * so errors arrive the same way.
     */
    public static Observable<String[]> getNavigationAccessibilityOptions(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> allowedSecurityCategories)
    {
        return Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(final Subscriber<? super String[]> subscriber) {
                Venue.OnGetAccessibilityOptions onGetAccessibilityOptions = new Venue.OnGetAccessibilityOptions() {
                    @Override
                    public void onGetAccessibilityOptions(String[] accessibilityOptions) {
                        subscriber.onNext(accessibilityOptions);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("getNavigationAccessibilityOptions exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                venue.getNavigationAccessibilityOptions(
                    mapView,
                    startPosition,
                    endPosition,
                    allowedSecurityCategories,
                    onGetAccessibilityOptions,
                    onGetNavigationSegmentsFailureListener);
            }
        });
    }

    /**
     * Emits the security category string the venue reports for the fastest route, then completes.
     * The category list is passed in the slot where the other methods pass allowed categories.
     */
    public static Observable<String> getNavigationSecurityCategoryIfExistsForFastestRoute(
            Venue venue,
            MapView mapView,
            Position startPosition,
            Position endPosition,
            List<SecurityCategory> freeSecurityCategoryInVenue)
    {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                Venue.OnGetSecurityCategoryForFastestRoute onGetAccessibilityOptions = new Venue.OnGetSecurityCategoryForFastestRoute() {
                    @Override
                    public void onGetSecurityCategoryForFastestRoute(String securityCategory) {
                        subscriber.onNext(securityCategory);
                        subscriber.onCompleted();
                    }
                };
                Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener = new Venue.OnGetNavigationSegmentsFailureListener() {
                    @Override
                    public void onGetNavigationSegmentsFailure(String exceptionMessage) {
                        Logger.warning("getNavigationSecurityCategoryIfExistsForFastestRoute exceptionMessage=[" + exceptionMessage + "]");
                        subscriber.onError(new Exception(exceptionMessage));
                    }
                };
                // Only the listener types differ from the other get methods; the request still
                // takes map view, start, end and a category list in that order.
                venue.getNavigationSecurityCategoryIfExistsForFastestRoute(
                    mapView,
                    startPosition,
                    endPosition,
                    freeSecurityCategoryInVenue,
                    onGetAccessibilityOptions,
                    onGetNavigationSegmentsFailureListener);
            }
        });
    }
}

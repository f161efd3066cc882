/*
 * Funnels navigation path animation requests through a PublishSubject throttled to one request
 * every 3000 ms. Only the latest request in each window runs; earlier ones in the same window are
 * dropped, and the chosen request's animateNavigationPath runs when the throttle emits.
 */
package com.dorvomex.sdk.internal.maps.controller;

import com.dorvomex.sdk.configuration.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class NavigationPathAnimationController {
    private static final String TAG = "NavigationPathAnimationController";
    private PublishSubject animationDebouncer;

    NavigationPathAnimationController() {
        // Throttle the animation requests so that at most one animation
        // runs every 3 seconds, using the most recent request.
        setupAnimationDebouncing(createSearchFunction());
    }

    public void animateNavigationPath(final NavigationPathAnimation navigationPathAnimation)
    {
        Logger.debug(TAG, "NavigationPathAnimationController.animateNavigationPath navigationPathAnimation=[" + navigationPathAnimation + "]");
        animationDebouncer.onNext(navigationPathAnimation);
    }

    private void setupAnimationDebouncing(Func1<NavigationPathAnimation, Observable> func) {
        // throttleLast emits the most recent item at the end of each 3000 ms window; the trailing
        // subscribe() starts the chain, and its emitted values are ignored.
        animationDebouncer = PublishSubject.create();
        animationDebouncer.
                throttleLast(3000, TimeUnit.MILLISECONDS).
                map(func).
                subscribe();
    }

    private Func1<NavigationPathAnimation, Observable> createSearchFunction() {
        return new Func1<NavigationPathAnimation, Observable>() {
            @Override
            public Observable call(final NavigationPathAnimation navigationPathAnimation) {
                // Subscribing at once runs animateNavigationPath synchronously inside map; the
                // returned Observable is not subscribed again.
                Observable o = Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        navigationPathAnimation.animateNavigationPath();
                    }
                });
                o.subscribe();
                return (o);
            }
        };
    }
}

/*
 * Drives the bottom-sheet detail panel for a single POI on the map. show() records a preview event
 * and pushes the venue and POI into an ordered list of section controllers. After a 200 ms delay
 * it sizes and collapses the sheet and registers itself on the map's back stack. Closing goes
 * through closePoiPopupMaybe, reached from back presses and from the sheet sliding fully hidden,
 * and it restores the search field and compass. The isPOIWindowDisplayed flag guards that close
 * path, and poiToShowAfterNavigation lets showMaybe reopen a POI after directions were requested.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class POIViewController implements BackStackItem {

    private static final String TAG = "POIViewController";

    private MapViewController mapViewController;
    private Theme theme;

    private Venue venue;
    private POI poi;
    /**
     * Set true only inside the delayed block of show and cleared by hide; closePoiPopupMaybe does
     * nothing while it is false.
     */
    private boolean isPOIWindowDisplayed = false;
    /**
     * Remembered when directions open the navigation view; showMaybe consumes and clears it.
     */
    private POI poiToShowAfterNavigation = null;

    private BottomSheetBehavior behavior;
    private final View bottomSheetHeaderTopRimBackground;
    private final ViewGroup poiViewCoordinator;
    private final ViewGroup scrollView;
    private final ViewGroup poiViewContent;
    private final View poiViewHeaderBackground;
    private final ViewGroup poiViewBottomSheetLayout;
    private POIExtraButtonsViewController poiExtraButtonsViewController;
    private POIInformationViewController poiInformationViewController;

    /**
     * Section controllers in screen order; update and setTheme visit them in this order. The
     * extra-buttons and information controllers are also kept in their own fields so the listener
     * setters can reach them.
     */
    private List<POIContentItemViewController> poiContentItemViewControllers = new ArrayList<>();

    /**
     * All views are looked up under the given coordinator, and the sheet is made hidden by
     * initBottomSheetBehavior before any section controller is created.
     */
    POIViewController(ViewGroup poiViewCoordinator, MapViewController mapViewController) {
        this.mapViewController = mapViewController;

        this.poiViewCoordinator = poiViewCoordinator;
        this.bottomSheetHeaderTopRimBackground = this.poiViewCoordinator.findViewById(R.id.bottomSheetHeaderTopRimBackground);
        this.poiViewBottomSheetLayout = this.poiViewCoordinator.findViewById(R.id.poiViewBottomSheetLayout);
        this.scrollView = this.poiViewCoordinator.findViewById(R.id.poiContentScrollView);
        this.poiViewContent = this.poiViewCoordinator.findViewById(R.id.poiViewContent);
        this.poiViewHeaderBackground = this.poiViewCoordinator.findViewById(R.id.poiViewHeaderBackground);

        initBottomSheetBehavior();

        poiContentItemViewControllers.add(new POIHeaderViewController(poiViewCoordinator.findViewById(R.id.poiViewHeader), this));
        poiContentItemViewControllers.add(new POIOpenClosedStatusViewController(poiViewCoordinator.findViewById(R.id.poiOpenClosedStatus), this));
        poiContentItemViewControllers.add(new POILocationDetailsViewController(poiViewCoordinator.findViewById(R.id.poiLocationDetails), this));
        poiContentItemViewControllers.add(new POIGetDirectionsButtonViewController(poiViewCoordinator.findViewById(R.id.poiGetDirectionsButton), this));
        poiContentItemViewControllers.add(new POIImagesViewController(poiViewCoordinator.findViewById(R.id.poiImagesLayout), this));
        poiExtraButtonsViewController = new POIExtraButtonsViewController(poiViewCoordinator.findViewById(R.id.poiExtraButtonsLayout), this);
        poiContentItemViewControllers.add(poiExtraButtonsViewController);
        poiContentItemViewControllers.add(new POIDescriptionViewController(poiViewCoordinator.findViewById(R.id.poiDescriptionLayout), this));
        poiContentItemViewControllers.add(new POITagViewController(poiViewCoordinator.findViewById(R.id.poiTagsLayout), this));
        poiContentItemViewControllers.add(new POIAmenitiesViewController(poiViewCoordinator.findViewById(R.id.poiAmenitiesLayout), this));
        poiInformationViewController = new POIInformationViewController(poiViewCoordinator.findViewById(R.id.poiInformationLayout), this);
        poiContentItemViewControllers.add(poiInformationViewController);
        poiContentItemViewControllers.add(new POIOtherSecurityLanesViewController(poiViewCoordinator.findViewById(R.id.poiOtherSecurityLanesLayout), this));
    }

    public void show(Venue venue, final POI poi) {
        mapViewController.hideSearchFieldOnMapScreen();
        mapViewController.hideCompass();

        // A failure to build or submit the analytics event is only logged and never stops the
        // panel from opening.
        try {
            JSONObject event = new JSONObject();
            event.put("type", "poiViewed");
            event.put("viewLevel", "preview");
            JSONObject poiJSONObject = new JSONObject();
            poiJSONObject.put("venueId", venue.getId());
            poiJSONObject.put("poiId", poi.getId());
            event.put("poi", poiJSONObject);
            Session.submitEvent(event);
        }
        catch (Exception e) {
            Logger.error(TAG, "Unable to send poiView event");
        }
        update(venue, poi);

        // Runs on the creating thread's looper after 200 ms. Until it runs isPOIWindowDisplayed
        // stays false, so a back press in that window is not consumed by this panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePeekHeight(poi);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                scrollView.scrollTo(0, 0);
                isPOIWindowDisplayed = true;
                mapViewController.addToBackStackMaybe(POIViewController.this);
            }
        }, 200);
    }

    /**
     * Reopens the POI kept by handleGetDirectionsButtonsTapped, using the venue from the last
     * update; a second call does nothing because the field is cleared.
     */
    public void showMaybe() {
        if (null != poiToShowAfterNavigation) {
            show(venue, poiToShowAfterNavigation);
            poiToShowAfterNavigation = null;
        }
    }

    /**
     * Only the sheet state changes here; search field, compass and back stack are restored by
     * closePoiPopupMaybe, not by hide.
     */
    public void hide() {
        if (BottomSheetBehavior.STATE_HIDDEN != behavior.getState()) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        isPOIWindowDisplayed = false;
    }

    public void handleGetDirectionsButtonsTapped() {
        // The panel closes first. With navigation running, the route is just redirected to the POI
        // position; otherwise the navigation view opens and the POI is remembered for showMaybe.
        mapViewController.closePoiPopupMaybe();

        if (mapViewController.getNavigationViewController().getNavigationActive()) {
            mapViewController.getNavigationViewController().rerouteToNewDestination(poi.getPosition());
        }
        else {
            mapViewController.getSearchViewController().showNavigationView(poi);
            poiToShowAfterNavigation = poi;
        }
    }

    /**
     * Sections are rebuilt only when setPoi reports a different object, so reshowing the same POI
     * keeps its content and skips the recent-results call. Each section decides for itself through
     * shouldShow, and show runs before update.
     */
    private void update(Venue venue, POI poi) {
        this.venue = venue;
        boolean poiChanged = setPoi(poi);

        if (poiChanged) {
            mapViewController.getSearchViewController().maybeAddPOIToRecentSearchResults(poi);
            for (POIContentItemViewController poiContentItemViewController : poiContentItemViewControllers) {
                if (poiContentItemViewController.shouldShow(venue, poi)) {
                    poiContentItemViewController.show();
                    poiContentItemViewController.update(venue, poi);
                }
                else {
                    poiContentItemViewController.hide();
                }
            }
        }
    }

    private void updatePeekHeight(POI poi) {
        // the collapsed sheet peeks at half of the coordinator's height
        int poiViewCoordinatorHeight = poiViewCoordinator.getHeight();
        // Example: a coordinator 1501 px tall gives 750.5, truncated to a peek height of 750.
        int poiViewCoordinatorHeightHalf = (int)(((float)poiViewCoordinatorHeight) / 2.0);

        int peekHeight = poiViewCoordinatorHeightHalf;
        behavior.setPeekHeight(peekHeight);
    }

    /**
     * Compares references, so an equal but distinct POI object still counts as a change, while
     * passing the same object again does not.
     */
    private boolean setPoi(POI poi) {
        boolean poiChanged = false;

        if (this.poi != poi) {
            poiChanged = true;
            this.poi = poi;
        }
        return poiChanged;
    }

    /**
     * The sheet starts hidden and hideable so it can later be dragged fully off-screen, which
     * onSlide turns into a close.
     */
    private void initBottomSheetBehavior() {
        behavior = BottomSheetBehavior.from(poiViewBottomSheetLayout);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setBottomSheetCallback(new POIViewBehaviorCallback());
    }

    MapViewController getMapViewController() {
        return mapViewController;
    }

    POI getPOI() {
        return poi;
    }

    void setExtraButtonsForPoiPopupHandler(MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler) {
        poiExtraButtonsViewController.setExtraButtonsForPoiPopupHandler(extraButtonsForPoiPopupHandler);
    }

    void setOnExtraButtonForPoiPopupClickedListener(MapView.OnExtraButtonForPoiPopupClickedListener onExtraButtonForPoiPopupClickedListener) {
        poiExtraButtonsViewController.setOnExtraButtonForPoiPopupClickedListener(onExtraButtonForPoiPopupClickedListener);
    }

    void setMenuButtonHandler(MapView.MenuButtonHandler menuButtonHandler) {
        poiExtraButtonsViewController.setMenuButtonProvider(menuButtonHandler);
    }

    void setOnMenuButtonClickedListener(MapView.OnMenuButtonClickedListener onMenuButtonClickedListener) {
        poiExtraButtonsViewController.setOnMenuButtonClickedListener(onMenuButtonClickedListener);
    }

    /**
     * Only the fully expanded state counts; collapsed or mid-drag returns false.
     */
    boolean isPOIWindowMaximized() {
        return (BottomSheetBehavior.STATE_EXPANDED == behavior.getState());
    }

    void expandPOIView() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Scrolls by a fixed 2000 pixels instead of measuring the content.
     */
    void scrollToBottom() {
        scrollView.scrollBy(0, 2000);
    }

    /**
     * The wrapper reports the tap with the venue and POI ids read at click time, so they belong to
     * the POI currently shown, then forwards to the caller's listener. Ids are sent as alternating
     * name and value strings.
     */
    public void setOnPoiCheckinClickListener(final View.OnClickListener onPoiCheckinClickListener) {
        poiExtraButtonsViewController.poiCheckinButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.submitUserAction(
                    "poiCheckinTapped",
                    new String[] {
                        "venueId",
                        venue.getId(),
                        "poiId",
                        poi.getId()
                    }
                );
                onPoiCheckinClickListener.onClick(view);
            }
        };
    }

    // used by back navigation and by the slide-to-dismiss gesture
    boolean closePoiPopupMaybe() {
        boolean didClose = false;

        // The flag makes repeat calls, such as onSlide reaching -1 after hide already ran, return
        // false without touching the map again.
        if (isPOIWindowDisplayed) {
            mapViewController.rehighlightPois();
            hide();
            mapViewController.removeFromBackStackMaybe(this);

            // The search field stays hidden while navigation runs, while whether the compass
            // returns is left to showCompassMaybe.
            if (! mapViewController.getNavigationViewController().getNavigationActive()) {
                mapViewController.showSearchFieldOnMapScreen();
            }

            mapViewController.showCompassMaybe();

            didClose = true;
        }
        return didClose;
    }

    void showMissingPOIInfo() {
        poiInformationViewController.showMissingPOIInfo();
    }

    void hideMissingPOIInfo() {
        poiInformationViewController.hideMissingPOIInfo();
    }

    /**
     * Same wrapping as the check-in listener: the tap is reported as poiPhoneTapped with the
     * current ids before the caller's listener runs.
     */
    void setOnPhoneClickListener(final View.OnClickListener onPhoneClickListener) {
        poiInformationViewController.setOnPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.submitUserAction(
                        "poiPhoneTapped",
                        new String[] {
                                "venueId",
                                venue.getId(),
                                "poiId",
                                poi.getId()
                        }
                );
                onPhoneClickListener.onClick(view);
            }
        });
    }

    void setOnWebsiteClickListener(MapViewController.OnPoiWebsiteClickListener onWebsiteClickListener) {
        poiInformationViewController.setOnWebsiteClickListener(onWebsiteClickListener);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the panel was open and got closed, so the back press is consumed
        // only in that case.
        return closePoiPopupMaybe();
    }

    /**
     * The theme is applied to this panel's own backgrounds first, then passed to each section in
     * list order.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();

        for (POIContentItemViewController poiContentItemViewController : poiContentItemViewControllers) {
            poiContentItemViewController.setTheme(theme);
        }
    }

    private void theme() {
        // All three backgrounds use the same theme colour; the top rim takes it as a tint, the
        // other two as a plain background colour.
        bottomSheetHeaderTopRimBackground.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.poi.color.background")));
        bottomSheetHeaderTopRimBackground.invalidate();
        poiViewHeaderBackground.setBackgroundColor(theme.getPropertyAsColor("view.poi.color.background"));
        poiViewHeaderBackground.invalidate();
        this.poiViewContent.setBackgroundColor(theme.getPropertyAsColor("view.poi.color.background"));
        this.poiViewContent.invalidate();
    }

    private class POIViewBehaviorCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Fully expanding the sheet hides the search field and compass unless navigation is
            // active, in which case they are left as they are.
            if ((BottomSheetBehavior.STATE_EXPANDED == newState) && ! mapViewController.getNavigationViewController().getNavigationActive()) {
                mapViewController.hideSearchFieldOnMapScreen();
                mapViewController.hideCompass();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            Logger.debug(TAG, "POIViewBehaviorCallback slideOffset=|" + slideOffset +"|");

            // BottomSheetBehavior reports -1 when the sheet is fully hidden, so swiping it away
            // closes the panel through the same path as back.
            if (-1 == slideOffset) {
                closePoiPopupMaybe();
            }
        }
    }
}

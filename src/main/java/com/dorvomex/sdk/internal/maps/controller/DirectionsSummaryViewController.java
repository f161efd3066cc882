/*
 * Runs the directions summary screen that sits between choosing a route's endpoints and starting
 * navigation. The constructor finds every view under the given container, wires the click
 * listeners and the bottom-sheet callback, then hides the screen. showDirectionsSummary stores the
 * endpoints, shows a loading animation and asks NavigationApiController which accessibility
 * options the route has. That answer decides whether a direct/accessible toggle or a fixed message
 * is shown, and then segments are fetched and both route variants are drawn on the map. Arriving
 * segments refill the adapter's shared list, the header text and the sheet's peek height. API
 * errors go to an alert dialog, and an empty result opens a no-route dialog.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.DorvoMexSharedPreferences;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.adapter.RouteSummaryAdapter;
import com.dorvomex.sdk.internal.maps.controller.api.NavigationApiController;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Registered as a back-stack item by showDirectionsSummary, so the map view controller can hand it
 * back presses through onBackPressed.
 */
public class DirectionsSummaryViewController implements BackStackItem {

    private static final String TAG = "DirectionsSummaryViewController";

    private ViewGroup ll_map_view_navigation;

    private MapViewController mapViewController;
    private DorvoMexSharedPreferences dorvoMexSharedPreferences;

    /**
     * Mirrors whether navigationDirectionsSummary is visible; keep it in step by changing it only
     * through setDirectionsSummaryActive.
     */
    private boolean directionsSummaryActive;

    private ConstraintLayout navigationDirectionsSummary;

    private CoordinatorLayout directionsSummaryBottomSheetCoordinator;
    /**
     * Taken from the bottom-sheet layout inside the coordinator; its state drives the Steps/Map
     * button and the grey background.
     */
    private BottomSheetBehavior directionsSummaryBottomSheetBehavior;


    private View navigationDirectionsSummaryBottomSheetLayout;
    private View navigationStepsMapToggleButtonBackground;
    private ImageView navigationStepsButtonIcon;
    private TextView navigationStepsButtonLabel;

    private ImageView navigationMapButtonIcon;
    private TextView navigationMapButtonLabel;
    private View navigationGoButtonBackground;
    private ImageView navigationGoButtonIcon;
    private TextView navigationGoButtonLabel;

    private View directionsSummaryAccessibilityDirect;
    private View directionsSummaryAccessibilityAccessible;

    private View directionsSummaryDestinationTapableView;
    private View directionsSummaryDestinationLabel;
    private TextView directionsSummaryDestinationTextView;

    private View directionsSummaryHeaderBackground;
    private View directionsSummaryHeaderFromToBackground;
    private View directionsSummaryOriginTapableView;
    private View directionsSummaryOriginLabel;
    private TextView directionsSummaryOriginTextView;
    private View directionsSummaryFromToArrowImageView;

    private View directionsSummaryHeaderDirectAccessibleToggleBackground;
    private View directionsSummaryHeaderDirectAccessibleToggle;
    private View directionsSummaryAccessibilityNotAccessible;
    private View directionsSummaryAccessibilityIsAccessible;

    // Part of the directions summary header.
    private ViewGroup navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo;
    private TextView navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
    private TextView navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;
    private TextView navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
    private View navigationDirectionsSummaryHeader;
    private ImageView navigationRouteGuidanceHeaderForRouteSummaryInfoImageView;
    private RecyclerView navigationDirectionsSummaryListRecyclerView;
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear, addAll)
     * and followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<NavigationSegment> routeResultList = new ArrayList<NavigationSegment>();
    private RouteSummaryAdapter routeSummaryAdapter;

    private ImageView loadingDirectionsAnimationView;
    private View loadingDirectionsAnimationViewBackground;
    private AnimationDrawable loadingDirectionsAnimationDrawable;

    private ImageView navigationDirectionsAccessibilityDirectImageView;
    private TextView navigationDirectionsAccessibilityDirectTextView;
    private ImageView navigationDirectionsAccessibilityAccessibleImageView;
    private TextView navigationDirectionsAccessibilityAccessibleTextView;

    private View directionsSummaryBottomSheet;
    /**
     * Last non-empty segment array shown; updateStepInfo and the path animation read it, so it
     * must be set before either runs.
     */
    private NavigationSegment[] cachedNavigationSegments;
    /**
     * True when the accessible route is primary. The toggle click flips it, the options answer
     * sets it, and it is passed on when Go starts navigation.
     */
    private boolean showingAccessibleDirectionsSummary;
    /**
     * Null until updateDirectionsSummary first runs; the origin/destination listeners, the Go
     * button and every API request read these two fields.
     */
    private Position startPosition;
    private Position endPosition;

    private List<SecurityCategory> securityCategories;
    /**
     * Null until setTheme is called.
     */
    private Theme theme;

    /**
     * All view lookups and listener wiring happen here, so the container must already hold the
     * summary layout with every id used in initWidgets.
     */
    public DirectionsSummaryViewController(ViewGroup ll_map_view_navigation, MapViewController mapViewController) {
        this.ll_map_view_navigation = ll_map_view_navigation;
        this.mapViewController = mapViewController;

        // Used only to load and save the wheelchair-accessible preference that picks the toggle's
        // starting side.
        dorvoMexSharedPreferences = new DorvoMexSharedPreferences(mapViewController.getContext());

        initWidgets();
    }

    /**
     * The init calls at the end use the fields found above, so new lookups must come before them.
     * The final call leaves the screen hidden until a summary is requested.
     */
    private void initWidgets() {

        navigationDirectionsSummary = ll_map_view_navigation.findViewById(R.id.navigationDirectionsSummary);

        directionsSummaryBottomSheetCoordinator = ll_map_view_navigation.findViewById(R.id.directionsSummaryBottomSheetCoordinator);

        navigationDirectionsSummaryBottomSheetLayout = ll_map_view_navigation.findViewById(R.id.navigationDirectionsSummaryBottomSheetLayout);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // are CoordinatorLayout params carrying a BottomSheetBehavior.
        directionsSummaryBottomSheetBehavior = BottomSheetBehavior.from(navigationDirectionsSummaryBottomSheetLayout);

        directionsSummaryHeaderBackground = ll_map_view_navigation.findViewById(R.id.directionsSummaryHeaderBackground);
        directionsSummaryHeaderFromToBackground = ll_map_view_navigation.findViewById(R.id.directionsSummaryHeaderFromToBackground);
        directionsSummaryOriginTapableView = ll_map_view_navigation.findViewById(R.id.directionsSummaryOriginTapableView);
        directionsSummaryOriginLabel = ll_map_view_navigation.findViewById(R.id.directionsSummaryOriginLabel);
        directionsSummaryOriginTextView = ll_map_view_navigation.findViewById(R.id.directionsSummaryOriginTextView);
        directionsSummaryFromToArrowImageView = ll_map_view_navigation.findViewById(R.id.directionsSummaryFromToArrowImageView);
        directionsSummaryDestinationTapableView = ll_map_view_navigation.findViewById(R.id.directionsSummaryDestinationTapableView);
        directionsSummaryDestinationLabel = ll_map_view_navigation.findViewById(R.id.directionsSummaryDestinationLabel);
        directionsSummaryDestinationTextView = ll_map_view_navigation.findViewById(R.id.directionsSummaryDestinationTextView);

        directionsSummaryHeaderDirectAccessibleToggleBackground = ll_map_view_navigation.findViewById(R.id.directionsSummaryHeaderDirectAccessibleToggleBackground);
        directionsSummaryHeaderDirectAccessibleToggle = ll_map_view_navigation.findViewById(R.id.directionsSummaryHeaderDirectAccessibleToggle);

        directionsSummaryAccessibilityDirect = ll_map_view_navigation.findViewById(R.id.directionsSummaryAccessibilityDirect);
        directionsSummaryAccessibilityAccessible = ll_map_view_navigation.findViewById(R.id.directionsSummaryAccessibilityAccessible);

        directionsSummaryAccessibilityIsAccessible = ll_map_view_navigation.findViewById(R.id.directionsSummaryAccessibilityIsAccessible);

        directionsSummaryAccessibilityNotAccessible = ll_map_view_navigation.findViewById(R.id.directionsSummaryAccessibilityNotAccessible);

        navigationStepsMapToggleButtonBackground = ll_map_view_navigation.findViewById(R.id.navigationStepsMapToggleButtonBackground);
        navigationStepsButtonIcon = ll_map_view_navigation.findViewById(R.id.navigationStepsButtonIcon);
        navigationStepsButtonLabel = ll_map_view_navigation.findViewById(R.id.navigationStepsButtonLabel);

        navigationMapButtonIcon = ll_map_view_navigation.findViewById(R.id.navigationMapButtonIcon);
        navigationMapButtonLabel = ll_map_view_navigation.findViewById(R.id.navigationMapButtonLabel);

        navigationGoButtonBackground = ll_map_view_navigation.findViewById(R.id.navigationGoButtonBackground);
        navigationGoButtonIcon = ll_map_view_navigation.findViewById(R.id.navigationGoButtonIcon);
        navigationGoButtonLabel = ll_map_view_navigation.findViewById(R.id.navigationGoButtonLabel);

        navigationDirectionsSummaryListRecyclerView = ll_map_view_navigation.findViewById(R.id.navigationDirectionsSummaryListRecyclerView);

        navigationRouteGuidanceHeaderForRouteSummaryInfoImageView = ll_map_view_navigation.findViewById(R.id.navigationRouteGuidanceHeaderForRouteSummaryInfoImageView);
        navigationDirectionsSummaryBottomSheetLayout = ll_map_view_navigation.findViewById(R.id.navigationDirectionsSummaryBottomSheetLayout);
        navigationDirectionsAccessibilityDirectImageView = ll_map_view_navigation.findViewById(R.id.navigationDirectionsAccessibilityDirectImageView);
        navigationDirectionsAccessibilityDirectTextView = ll_map_view_navigation.findViewById(R.id.navigationDirectionsAccessibilityDirectTextView);
        navigationDirectionsAccessibilityAccessibleImageView = ll_map_view_navigation.findViewById(R.id.navigationDirectionsAccessibilityAccessibleImageView);
        navigationDirectionsAccessibilityAccessibleTextView = ll_map_view_navigation.findViewById(R.id.navigationDirectionsAccessibilityAccessibleTextView);
        navigationDirectionsSummaryHeader = ll_map_view_navigation.findViewById(R.id.navigationDirectionsSummaryHeader);

        // These header views are found inside navigationDirectionsSummaryHeader, whose measured
        // height later becomes the sheet's peek height.
        navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo = (ViewGroup)navigationDirectionsSummaryHeader.findViewById(R.id.navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo);
        navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView = navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView);
        navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView = navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView);
        navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView = navigationDirectionsSummaryRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView);

        // The animation view and its backdrop are shown and hidden together by the two
        // loading-animation methods.
        loadingDirectionsAnimationView = ll_map_view_navigation.findViewById(R.id.loadingDirectionsAnimationView);
        loadingDirectionsAnimationViewBackground = ll_map_view_navigation.findViewById(R.id.loadingDirectionsAnimationViewBackground);

        initDirectionsSummaryBottomSheetCoordinator();

        initDirectionsSummaryNavigationGuidanceList();

        initNavigationStepsMapToggleButton();

        initGoButton();

        initAccessibilityToggleButton();

        initOriginAndDestinationFields();

        initNavigationLoadingAnimation();

        // Starts hidden; showDirectionsSummary or returnFromNavigationViewController makes it
        // visible.
        setDirectionsSummaryActive(false);
    }

    /**
     * The drawable is started once here and then only toggled through setVisible. Hiding it with
     * setVisible(false, false) stops its frame scheduling, and showing it with setVisible(true,
     * true) restarts it from the first frame.
     */
    private void initNavigationLoadingAnimation() {
        loadingDirectionsAnimationView.setBackgroundResource(R.drawable.navigation_loading_animation);

        // The cast holds only while the background resource is an animation-list drawable.
        loadingDirectionsAnimationDrawable = (AnimationDrawable) loadingDirectionsAnimationView.getBackground();
        loadingDirectionsAnimationDrawable.start();
        loadingDirectionsAnimationDrawable.setVisible(false, false); // hidden to start
    }

    private void initDirectionsSummaryBottomSheetCoordinator() {
        // The sheet stays hidden until showNavigationSegments has real segments to list.
        directionsSummaryBottomSheetCoordinator.setVisibility(View.GONE);
    }

    /**
     * The adapter is built over routeResultList, which starts empty and is later filled in place.
     */
    private void initDirectionsSummaryNavigationGuidanceList() {
        // setup the RecyclerView
        navigationDirectionsSummaryListRecyclerView.addItemDecoration(new RouteSummaryAdapter.DividerDecoration(navigationDirectionsSummaryListRecyclerView.getContext()));
        navigationDirectionsSummaryListRecyclerView.setLayoutManager(new LinearLayoutManager(ll_map_view_navigation.getContext()));
        routeSummaryAdapter = new RouteSummaryAdapter(routeResultList);
        navigationDirectionsSummaryListRecyclerView.setAdapter(routeSummaryAdapter);
    }

    private void initNavigationStepsMapToggleButton() {

        // Acts only in the two resting states. While the sheet is dragging, settling or in any
        // other state, a tap does nothing.
        View.OnClickListener stepsMapToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int bottomSheetState = directionsSummaryBottomSheetBehavior.getState();
                if (BottomSheetBehavior.STATE_COLLAPSED == bottomSheetState) {
                    directionsSummaryBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetState) {
                    directionsSummaryBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        };
        // The same listener goes on the background, icon and label so the whole button area
        // responds.
        navigationStepsMapToggleButtonBackground.setOnClickListener(stepsMapToggleClickListener);
        navigationStepsButtonIcon.setOnClickListener(stepsMapToggleClickListener);
        navigationStepsButtonLabel.setOnClickListener(stepsMapToggleClickListener);

        // Swaps the Steps and Map labels when the sheet settles, and greys the map behind it while
        // the sheet is open or being pulled up.
        directionsSummaryBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Per-drag state: isSliding is set by the first onSlide of a drag and cleared only
            // when the sheet settles expanded or collapsed.
            private boolean isSliding = false;
            private float initialSlideOffsetReading;

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When expanded, the button offers Map, to collapse back to the map, and the
                // background turns grey.
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    isSliding = false;

                    navigationMapButtonIcon.setVisibility(View.VISIBLE);
                    navigationMapButtonLabel.setVisibility(View.VISIBLE);

                    navigationStepsButtonIcon.setVisibility(View.GONE);
                    navigationStepsButtonLabel.setVisibility(View.GONE);

                    grayOutBackground(true);

                } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    isSliding = false;

                    navigationMapButtonIcon.setVisibility(View.GONE);
                    navigationMapButtonLabel.setVisibility(View.GONE);

                    navigationStepsButtonIcon.setVisibility(View.VISIBLE);
                    navigationStepsButtonLabel.setVisibility(View.VISIBLE);

                    grayOutBackground(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // the slide direction is found by comparing each slideOffset with the first reading of the slide
                if (isSliding) {
                    float slideOffsetDeltaAwayFromInitial = initialSlideOffsetReading - slideOffset;
                    boolean slidingUp = slideOffsetDeltaAwayFromInitial < 0;
                    if (slidingUp) {
                        grayOutBackground(true);
                    } else {
                        grayOutBackground(false);
                    }
                } else {
                    isSliding = true;
                    initialSlideOffsetReading = slideOffset;
                }
            }
        });
    }

    /**
     * Tapping the origin closes the summary and reopens the input screen with the origin cleared
     * and the destination kept, so only the origin has to be picked again; the destination
     * listener does the reverse.
     */
    private void initOriginAndDestinationFields() {
        View.OnClickListener originClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDirectionsSummaryScreenAndCleanUp();
                mapViewController.getNavigationInputViewController().setDefaultOrigin((Position) null);
                mapViewController.getNavigationInputViewController().setDefaultDestination(endPosition);
                mapViewController.getNavigationInputViewController().showNavigationInput(false);
            }
        };

        directionsSummaryOriginLabel.setOnClickListener(originClickListener);
        directionsSummaryOriginTextView.setOnClickListener(originClickListener);
        directionsSummaryOriginTapableView.setOnClickListener(originClickListener);

        View.OnClickListener destClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDirectionsSummaryScreenAndCleanUp();
                mapViewController.getNavigationInputViewController().setDefaultOrigin(startPosition);
                mapViewController.getNavigationInputViewController().setDefaultDestination((Position) null);
                mapViewController.getNavigationInputViewController().showNavigationInput(false);
            }
        };

        directionsSummaryDestinationLabel.setOnClickListener(destClickListener);
        directionsSummaryDestinationTextView.setOnClickListener(destClickListener);
        directionsSummaryDestinationTapableView.setOnClickListener(destClickListener);
    }

    /**
     * Colours are read with Resources.getColor(int, Theme), which needs API level 23 or higher; no
     * theme is applied to them.
     */
    private void grayOutBackground(boolean gray) {
        if (gray) {
            directionsSummaryBottomSheetCoordinator.setBackgroundColor(mapViewController.getResources().getColor(R.color.ll_bottom_sheet_translucent_gray_background, null));
        } else {
            directionsSummaryBottomSheetCoordinator.setBackgroundColor(mapViewController.getResources().getColor(R.color.ll_transparent, null));
        }
    }

    private void initGoButton() {
        View.OnClickListener goButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDirectionsSummaryScreenAndProceedToNavigation();
            }
        };
        navigationGoButtonBackground.setOnClickListener(goButtonClickListener);
        navigationGoButtonIcon.setOnClickListener(goButtonClickListener);
        navigationGoButtonLabel.setOnClickListener(goButtonClickListener);
    }

    /**
     * Both halves share one listener, so a tap on either half flips the choice, even on the half
     * already selected. The new value is saved before the screen refreshes.
     */
    private void initAccessibilityToggleButton() {
        View.OnClickListener accessibilityToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingAccessibleDirectionsSummary = !showingAccessibleDirectionsSummary;
                saveWheelchairAccessibleNavigationPreference();
                updateDirectionsSummaryForChosenAccessibility();
            }
        };
        directionsSummaryAccessibilityDirect.setOnClickListener(accessibilityToggleClickListener);
        directionsSummaryAccessibilityAccessible.setOnClickListener(accessibilityToggleClickListener);
    }

    /**
     * Order: move the toggle, recolour the labels, then fetch and draw the route for the new
     * choice.
     */
    private void updateDirectionsSummaryForChosenAccessibility() {
        slideAccessibilityToggle();
        invertAccessibilityToggleLabelColors();
        updateRouteListAndMapForChosenAccessibility();
    }

    /**
     * Clones the current constraints, ties the toggle's left and right edges either to the
     * vertical centre guideline or to the toggle background's edges, and animates the change.
     */
    private void slideAccessibilityToggle() {

        ConstraintSet currentClient = new ConstraintSet();
        currentClient.clone(navigationDirectionsSummary);

        // Accessible puts the toggle over the right half (centre to right edge); direct puts it
        // over the left half (left edge to centre).
        if (showingAccessibleDirectionsSummary) {
            currentClient.connect(directionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.LEFT, R.id.navigationDirectionsScreenVerticalCenter, ConstraintSet.LEFT);
            currentClient.connect(directionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.RIGHT, directionsSummaryHeaderDirectAccessibleToggleBackground.getId(), ConstraintSet.RIGHT);
        } else {
            currentClient.connect(directionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.LEFT, directionsSummaryHeaderDirectAccessibleToggleBackground.getId(), ConstraintSet.LEFT);
            currentClient.connect(directionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.RIGHT, R.id.navigationDirectionsScreenVerticalCenter, ConstraintSet.RIGHT);
        }

        AutoTransition transition = new AutoTransition();
        transition.setDuration(150);
        // beginDelayedTransition must come before applyTo; otherwise the constraint change jumps
        // without the 150 ms animation.
        TransitionManager.beginDelayedTransition(navigationDirectionsSummary, transition);
        currentClient.applyTo(navigationDirectionsSummary);
    }

    /**
     * The half the toggle covers gets black labels and the other half white. For example, when
     * accessible is shown its icon and text are black and the direct ones are white.
     */
    private void invertAccessibilityToggleLabelColors() {

        ColorStateList colorStateBlack = ColorStateList.valueOf(mapViewController.getResources().getColor(R.color.black, null));
        ColorStateList colorStateWhite = ColorStateList.valueOf(mapViewController.getResources().getColor(R.color.white, null));

        navigationDirectionsAccessibilityDirectImageView.setImageTintList(showingAccessibleDirectionsSummary ? colorStateWhite : colorStateBlack);
        navigationDirectionsAccessibilityDirectTextView.setTextColor(showingAccessibleDirectionsSummary ? colorStateWhite : colorStateBlack);
        navigationDirectionsAccessibilityAccessibleImageView.setImageTintList(showingAccessibleDirectionsSummary ? colorStateBlack : colorStateWhite);
        navigationDirectionsAccessibilityAccessibleTextView.setTextColor(showingAccessibleDirectionsSummary ? colorStateBlack : colorStateWhite);
    }

    /**
     * Does nothing unless both positions are non-null. Otherwise it makes the screen visible,
     * registers for back presses, starts the loading animation and hides the map's search field
     * and POI popups. The route request then runs asynchronously.
     */
    public void showDirectionsSummary(Position startPosition, Position endPosition, List<SecurityCategory> securityCategories) {
        if (startPosition != null && endPosition != null) {
            setDirectionsSummaryActive(true);
            mapViewController.addToBackStackMaybe(this);
            showNavigationLoadingAnimation();
            mapViewController.hideSearchFieldOnMapScreen();
            mapViewController.enableShowingPOIPopup(false);
            updateDirectionsSummary(startPosition, endPosition, securityCategories);
        }
    }

    /**
     * Dereferences startPosition directly, so it must only be called after a summary has stored
     * one. It reroutes only when the origin is the current location and a destination is set,
     * reusing the stored destination and security categories.
     */
    void rerouteFromNewCurrentLocationIfNavigatingFromCurrentLocation(Position newCurrentPosition) {
        if (startPosition.getIsCurrentLocation()) {
            if (endPosition != null) {
                updateDirectionsSummary(newCurrentPosition, endPosition, securityCategories);
            }
        }
    }

    /**
     * Shows segments that are passed in instead of fetching new ones; an empty array opens the
     * no-route dialog, as with a fresh request.
     */
    void returnFromNavigationViewController(NavigationSegment[] navigationSegments) {
        setDirectionsSummaryActive(true);
        showNavigationSegments(navigationSegments);
    }

    /**
     * Tears down the summary first, so its navigation line and hidden POI popup are reset before
     * the map view controller starts navigation with the chosen accessibility.
     */
    private void exitDirectionsSummaryScreenAndProceedToNavigation() {
        hideDirectionsSummaryScreenAndCleanUp();
        mapViewController.showNavigation(startPosition, endPosition, securityCategories, showingAccessibleDirectionsSummary, false);
    }

    /**
     * Reopens the input screen with both stored endpoints prefilled; used by back presses and by
     * the no-route dialog.
     */
    private void returnToNavigationInputScreen() {
        hideDirectionsSummaryScreenAndCleanUp();
        mapViewController.getNavigationInputViewController().setDefaultOrigin(startPosition);
        mapViewController.getNavigationInputViewController().setDefaultDestination(endPosition);
        mapViewController.getNavigationInputViewController().showNavigationInput(false);
    }

    /**
     * When no activity supplier is set, getActivity throws, and only a warning is logged; no
     * dialog is shown. The dialog's button closes the summary and returns to the input screen.
     */
    private void showNoRouteFoundMessage() {
        try {
            Activity activity = mapViewController.getActivity();
            FragmentManager fragmentManager = activity.getFragmentManager();
            NoRouteFoundDialogFragment dialogFragment = new NoRouteFoundDialogFragment();
            dialogFragment.show(fragmentManager, "noRouteFoundDialogFragmentTag");
            dialogFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDirectionsSummaryScreenAndCleanUp();
                    returnToNavigationInputScreen();
                }
            });
        } catch (CustomerDidNotSetActivitySupplier e) {
            Logger.warning(TAG, "Could not show dialog box for route-not-found message");
        }
    }

    /**
     * The fields must be stored before the options request, because that request and every later
     * segment request read startPosition, endPosition and securityCategories. The names show at
     * once, before any route arrives.
     */
    private void updateDirectionsSummary(Position startPosition, Position endPosition, List<SecurityCategory> securityCategories) {

        this.securityCategories = securityCategories;

        this.startPosition = startPosition;
        this.endPosition = endPosition;
        directionsSummaryOriginTextView.setText(startPosition.getName());
        directionsSummaryDestinationTextView.setText(endPosition.getName());
        configureDirectionsSummaryBasedOnAccessibilityOptions();
    }

    boolean getDirectionsSummaryActive() {
        return directionsSummaryActive;
    }

    /**
     * The only place that changes the screen's visibility, so the flag and the view always match.
     */
    void setDirectionsSummaryActive(boolean directionsSummaryActive) {
        this.directionsSummaryActive = directionsSummaryActive;
        navigationDirectionsSummary.setVisibility(directionsSummaryActive ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the backdrop and the view, and stops the drawable's frame scheduling.
     */
    private void hideNavigationLoadingAnimation() {
        loadingDirectionsAnimationViewBackground.setVisibility(View.GONE);
        loadingDirectionsAnimationView.setVisibility(View.GONE);
        loadingDirectionsAnimationDrawable.setVisible(false, false);
    }

    /**
     * Restarts the drawable from its first frame each time it is shown.
     */
    private void showNavigationLoadingAnimation() {
        loadingDirectionsAnimationViewBackground.setVisibility(View.VISIBLE);
        loadingDirectionsAnimationView.setVisibility(View.VISIBLE);
        loadingDirectionsAnimationDrawable.setVisible(true, true);
    }

    /**
     * The answer arrives in onNext as an array and is turned into a list for the overload below.
     * onCompleted does nothing, and any error goes to the directions-unavailable dialog.
     */
    private void configureDirectionsSummaryBasedOnAccessibilityOptions() {

        Observable<String[]> directionsSummaryAccessibilityOptionsObservable = NavigationApiController.getNavigationAccessibilityOptions(
                mapViewController.getVenue(),
                mapViewController.mapView(),
                startPosition, endPosition, securityCategories);
        Subscriber<String[]> accessibilityOptionsSubscriber = new Subscriber<String[]>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                handleNavigationApiError(e);
            }

            @Override
            public void onNext(String[] accessibilityOptions) {
                List<String> accessibilityOptionsList = Arrays.asList(accessibilityOptions);
                configureDirectionsSummaryBasedOnAccessibilityOptions(accessibilityOptionsList);
            }
        };
        directionsSummaryAccessibilityOptionsObservable.subscribe(accessibilityOptionsSubscriber);
    }

    /**
     * Accepts one or two options; an empty list or three or more throws. Example: [DIRECT] sets
     * direct, shows the not-accessible message, fetches direct segments and draws direct as the
     * primary route. [ACCESSIBLE, DIRECT] takes the starting side from the preference and shows
     * the toggle. A two-entry list such as [DIRECT, DIRECT] passes the size check and takes the
     * direct branch.
     */
    private void configureDirectionsSummaryBasedOnAccessibilityOptions(List<String> directionsSummaryAccessibilityOptions) {

        if (!(1 == directionsSummaryAccessibilityOptions.size()) && !(2 == directionsSummaryAccessibilityOptions.size())) {
            // can be ACCESSIBILITY_OPTION_DIRECT or ACCESSIBILITY_OPTION_ACCESSIBLE or ACCESSIBILITY_OPTION_DIRECT and ACCESSIBILITY_OPTION_ACCESSIBLE when there is a choice
            throw new IllegalArgumentException("Unexpected number of accessibility options [" + directionsSummaryAccessibilityOptions + "]");
        }

        if (directionsSummaryAccessibilityOptions.contains("ACCESSIBILITY_OPTION_ACCESSIBLE") &&
                directionsSummaryAccessibilityOptions.contains("ACCESSIBILITY_OPTION_DIRECT")) {

            // The preference picks the starting side but is not saved here; it is saved only when
            // the user taps the toggle.
            showingAccessibleDirectionsSummary = resolvePreferWheelchairAccessibleNavigation();
            showAccessibilityToggle();
            // This call also slides the toggle to the side just chosen and fetches that variant's
            // segments.
            updateDirectionsSummaryForChosenAccessibility();

        } else if (directionsSummaryAccessibilityOptions.contains("ACCESSIBILITY_OPTION_DIRECT")) {

            showingAccessibleDirectionsSummary = false;

            showNotAccessibleMessage();
            getNavigationDirectSegments();
            showNavigationDirectAsPrimaryAndAccessibleAsSecondary();

        } else if (directionsSummaryAccessibilityOptions.contains("ACCESSIBILITY_OPTION_ACCESSIBLE")) {

            showingAccessibleDirectionsSummary = true;

            showIsAccessibleMessage();
            getNavigationAccessibleSegments();
            showNavigationAccessibleAsPrimaryAndDirectAsSecondary();

        } else {

            // Reached when one or two entries contain neither known option string.
            throw new IllegalArgumentException("Unexpected accessibility options [" + directionsSummaryAccessibilityOptions + "]");

        }
    }

    /**
     * A failed save is only logged; the toggle still switches for this session.
     */
    private void saveWheelchairAccessibleNavigationPreference() {
        try {
            dorvoMexSharedPreferences.saveBooleanSharedPreference(
                    R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation,
                    showingAccessibleDirectionsSummary);
        } catch (Exception e) {
            Logger.warning(TAG, "Could not save preferWheelchairAccessibleNavigation shared preference because [" + e + "]");
        }
    }

    /**
     * The map view controller's value is the default, and a stored preference wins when its key
     * exists. If loading the stored value throws IllegalArgumentException, the default is kept and
     * a warning is logged.
     */
    private boolean resolvePreferWheelchairAccessibleNavigation() {
        // show the SDK default or the customer's configured value first
        boolean preferWheelchairAccessibleNavigation = mapViewController.getPreferWheelchairAccessibleNavigation();

        // then override it with the shared preferences if we can
        if (dorvoMexSharedPreferences.sharedPreferenceForKeyExists(R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation)) {
            try {
                preferWheelchairAccessibleNavigation = dorvoMexSharedPreferences.loadBooleanSharedPreference(R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation);
            } catch (IllegalArgumentException e) {
                Logger.warning(TAG, "Could not load preferWheelchairAccessibleNavigation shared preference because [" + e + "] so reverting to [" + preferWheelchairAccessibleNavigation + "]");
            }
        }

        return preferWheelchairAccessibleNavigation;
    }

    /**
     * The toggle, the is-accessible message and the not-accessible message are mutually exclusive;
     * each of the three show methods makes exactly one visible.
     */
    private void showAccessibilityToggle() {
        // when direct and accessible both, show the accessibility toggle
        setDirectAccessibleToggleVisibility(View.VISIBLE);
        setIsAccessibleVisibility(View.GONE);
        setNotAccessibleVisibility(View.GONE);
    }

    private void showNotAccessibleMessage() {
        setDirectAccessibleToggleVisibility(View.GONE);
        setIsAccessibleVisibility(View.GONE);
        setNotAccessibleVisibility(View.VISIBLE);
    }

    private void showIsAccessibleMessage() {
        setDirectAccessibleToggleVisibility(View.GONE);
        setIsAccessibleVisibility(View.VISIBLE);
        setNotAccessibleVisibility(View.GONE);
    }

    /**
     * Fetches the segment list and redraws the map for whichever variant the flag selects.
     */
    private void updateRouteListAndMapForChosenAccessibility() {
        if (showingAccessibleDirectionsSummary) {
            getNavigationAccessibleSegments();
            showNavigationAccessibleAsPrimaryAndDirectAsSecondary();
        } else {
            getNavigationDirectSegments();
            showNavigationDirectAsPrimaryAndAccessibleAsSecondary();
        }
    }

    /**
     * Each result replaces the whole list through showNavigationSegments. If this request overlaps
     * the accessible one, whichever answers last is shown.
     */
    private void getNavigationDirectSegments() {
        Observable<NavigationSegment[]> navigationDirectSegmentsObservable = NavigationApiController.getNavigationDirectSegments(mapViewController.getVenue(), mapViewController.mapView(), startPosition, endPosition, securityCategories);
        Subscriber<NavigationSegment[]> navigationDirectSegmentsSubscriber = new Subscriber<NavigationSegment[]>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                handleNavigationApiError(e);
            }

            @Override
            public void onNext(NavigationSegment[] navigationSegments) {
                showNavigationSegments(navigationSegments);
            }
        };
        navigationDirectSegmentsObservable.subscribe(navigationDirectSegmentsSubscriber);
    }

    /**
     * Mirrors the direct fetch; only the API call differs.
     */
    private void getNavigationAccessibleSegments() {
        Observable<NavigationSegment[]> navigationAccessibleSegmentsObservable = NavigationApiController.getNavigationAccessibleSegments(mapViewController.getVenue(), mapViewController.mapView(), startPosition, endPosition, securityCategories);
        Subscriber<NavigationSegment[]> navigationAccessibleSegmentsSubscriber = new Subscriber<NavigationSegment[]>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                handleNavigationApiError(e);
            }

            @Override
            public void onNext(NavigationSegment[] navigationSegments) {
                showNavigationSegments(navigationSegments);
            }
        };
        navigationAccessibleSegmentsObservable.subscribe(navigationAccessibleSegmentsSubscriber);
    }

    /**
     * Emits no value, so only errors are handled; the drawing of both routes is done by
     * NavigationApiController.
     */
    private void showNavigationDirectAsPrimaryAndAccessibleAsSecondary() {

        Observable<Void> showDirectAsPrimaryAndAccessibleAsSecondaryObservable = NavigationApiController.showNavigationDirectAsPrimaryAndAccessibleAsSecondary(
                mapViewController.getVenue(), mapViewController.mapView(),
                startPosition, endPosition, securityCategories);
        Subscriber<Void> showDirectAsPrimaryAndAccessibleAsSecondarySubscriber = new Subscriber<Void>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                handleNavigationApiError(e);
            }

            @Override
            public void onNext(Void unused) {
            }
        };
        showDirectAsPrimaryAndAccessibleAsSecondaryObservable.subscribe(showDirectAsPrimaryAndAccessibleAsSecondarySubscriber);
    }

    /**
     * Same as the direct-primary call, with the two variants' roles swapped.
     */
    private void showNavigationAccessibleAsPrimaryAndDirectAsSecondary() {

        Observable<Void> showAccessibleAsPrimaryAndDirectAsSecondaryObservable = NavigationApiController.showNavigationAccessibleAsPrimaryAndDirectAsSecondary(
                mapViewController.getVenue(), mapViewController.mapView(),
                startPosition, endPosition, securityCategories);
        Subscriber<Void> showAccessibleAsPrimaryAndDirectAsSecondarySubscriber = new Subscriber<Void>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                handleNavigationApiError(e);
            }

            @Override
            public void onNext(Void unused) {
            }
        };
        showAccessibleAsPrimaryAndDirectAsSecondaryObservable.subscribe(showAccessibleAsPrimaryAndDirectAsSecondarySubscriber);
    }

    /**
     * The throwable is passed as a format argument to the message string, and the result is shown
     * through the map view controller's alert dialog.
     */
    private void handleNavigationApiError(Throwable e) {
        String directionsUnavailableTitle = mapViewController.getResources().getString(R.string.ll_directions_unavailable_title);
        String directionsUnavailableMessage = mapViewController.getResources().getString(R.string.ll_directions_unavailable_message, e);
        mapViewController.showAlertDialogBox(directionsUnavailableTitle, directionsUnavailableMessage);
    }

    /**
     * An empty array opens the no-route dialog and changes nothing else. A non-empty one is cached
     * and copied into the adapter list. Then the sheet is shown, the header filled, the peek
     * height scheduled, the loading animation hidden and the path animated.
     */
    private void showNavigationSegments(NavigationSegment[] navigationSegments) {
        if (navigationSegments.length > 0) {

            this.cachedNavigationSegments = navigationSegments;

            routeResultList.clear();

            routeResultList.addAll(Arrays.asList(navigationSegments));
            routeSummaryAdapter.notifyDataSetChanged();

            directionsSummaryBottomSheetCoordinator.setVisibility(View.VISIBLE);

            // Resets the search view's text field and result lists through the search view
            // controller.
            mapViewController.getSearchViewController().clearSearchTextFieldAndShowDefaultSearchResultLists();

            updateStepInfo();

            updatePeekHeightAfterChildHeightsKnown();

            hideNavigationLoadingAnimation();

            // The animation gets the cached array, the same one updateStepInfo just used.
            mapViewController.getNavigationPathAnimationController().animateNavigationPath(new NavigationPathAnimationShowExtentOfEntireRoute(mapViewController, this.cachedNavigationSegments, 0));

        } else {
            showNoRouteFoundMessage();
        }
    }

    /**
     * Builds the header from the cached segments and the stored destination. Example: if
     * NavigationUtil returns "7", the time line reads "7" plus a space plus the minutes string;
     * the destination line is the route-to string, a space and the destination name.
     */
    private void updateStepInfo() {

        navigationRouteGuidanceHeaderForRouteSummaryInfoImageView.setImageResource(R.drawable.nav_icon_start);

        String totalTime = NavigationUtil.calculateEstimatedTimeString(mapViewController.getResources(), cachedNavigationSegments);
        String destinationName = endPosition.getName();

        String destinationText = mapViewController.getResources().getString(R.string.ll_directions_summary_routeTo) + " " + destinationName;
        String timeEstimateText = totalTime + " " + mapViewController.getResources().getString(R.string.ll_minutes);

        navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView.setText(destinationText);
        navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView.setText(timeEstimateText);

        // NavigationUtil decides from the segments whether the closed label is marked on this text
        // view.
        NavigationUtil.markWholeRouteClosedIfContainsOneClosedSegment(navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView, cachedNavigationSegments);
    }

    /**
     * Sets the collapsed sheet height to the header's measured height, so only the header shows
     * when collapsed. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one.
     */
    private void updatePeekHeightAfterChildHeightsKnown() {

        // the header height is only measured after the next layout pass, so defer setting the peek height
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                directionsSummaryBottomSheetBehavior.setPeekHeight(Util.measuredHeight(navigationDirectionsSummaryHeader));
            }
        }, 1);
    }

    /**
     * Public so other controllers can close the summary. It hides the screen, removes the drawn
     * route from the venue and re-enables POI popups. It does not touch the bottom-sheet
     * coordinator or the back stack.
     */
    public void hideDirectionsSummaryScreenAndCleanUp() {
        setDirectionsSummaryActive(false);

        mapViewController.getVenue().removeNavigationLine();

        mapViewController.enableShowingPOIPopup(true);
    }

    /**
     * The sliding toggle and both labels under it share one visibility.
     */
    private void setDirectAccessibleToggleVisibility(int visibility) {
        directionsSummaryHeaderDirectAccessibleToggle.setVisibility(visibility);

        directionsSummaryAccessibilityDirect.setVisibility(visibility);
        directionsSummaryAccessibilityAccessible.setVisibility(visibility);
    }

    private void setIsAccessibleVisibility(int visibility) {
        directionsSummaryAccessibilityIsAccessible.setVisibility(visibility);
    }

    private void setNotAccessibleVisibility(int visibility) {
        directionsSummaryAccessibilityNotAccessible.setVisibility(visibility);
    }

    /**
     * Returns true only while the summary is visible, after going back to the input screen with
     * both endpoints kept; false lets the caller handle the press.
     */
    @Override
    public boolean onBackPressed() {

        boolean consumed;

        // going back from the directions summary shows the navigation input screen
        if (getDirectionsSummaryActive()) {
            returnToNavigationInputScreen();
            consumed = true;
        } else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * The animation drawable is null afterwards, so the loading show and hide methods must not run
     * after close.
     */
    public void close() {
        navigationDirectionsSummaryListRecyclerView.setAdapter(null);

        loadingDirectionsAnimationDrawable.stop();
        loadingDirectionsAnimationDrawable = null;
    }

    /**
     * Applies the theme at once; the views already exist because the constructor looked them up.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    /**
     * Each selector string is a key into the theme. The toggle and Go button pass their
     * ".color.background" key as both colour arguments of roundedButtonWithBorder, and their icons
     * are tinted from the ".color.text" key.
     */
    private void theme() {
        // widgets
        routeSummaryAdapter.setTheme(theme);

        DefaultTheme.textView(navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView, theme, "view.navigation.top.primary");
        DefaultTheme.textView(navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView, theme, "view.navigation.top.secondary");

        DefaultTheme.textView(directionsSummaryOriginTextView, theme, "view.directions.start");
        DefaultTheme.textView(directionsSummaryDestinationTextView, theme, "view.directions.end");
        DefaultTheme.textViewWithFixedBackground(navigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView, theme, "view.navigation.top.detail-closed");

        // STEPS/MAP Toggle button
        String stepsAndMapToggleInitialStateCssSelector = "view.directions.steps_to_map_toggle";
        String navigationStepsAndMapToggleInitialStateCssSelectorBackground = stepsAndMapToggleInitialStateCssSelector + ".color.background";
        DefaultTheme.roundedButtonWithBorder(theme, navigationStepsMapToggleButtonBackground, navigationStepsAndMapToggleInitialStateCssSelectorBackground, navigationStepsAndMapToggleInitialStateCssSelectorBackground);
        navigationStepsButtonIcon.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor(stepsAndMapToggleInitialStateCssSelector + ".color.text")));
        navigationMapButtonIcon.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor(stepsAndMapToggleInitialStateCssSelector + ".color.text")));
        DefaultTheme.textView(navigationStepsButtonLabel, theme, stepsAndMapToggleInitialStateCssSelector);
        DefaultTheme.textView(navigationMapButtonLabel, theme, stepsAndMapToggleInitialStateCssSelector);

        // GO button
        String navigationGoButtonCssSelector = "view.directions.go";
        String naviagationGoButtonCssSelectorBackground = navigationGoButtonCssSelector + ".color.background";
        DefaultTheme.roundedButtonWithBorder(theme, navigationGoButtonBackground, naviagationGoButtonCssSelectorBackground, naviagationGoButtonCssSelectorBackground);
        navigationGoButtonIcon.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor(navigationGoButtonCssSelector + ".color.text")));
        DefaultTheme.textView(navigationGoButtonLabel, theme, navigationGoButtonCssSelector);
    }

    /**
     * A public static nested class, as the framework needs in order to re-create a fragment. The
     * listener is held only in memory, so after re-creation it is null and the button only cancels
     * the dialog.
     */
    public static class NoRouteFoundDialogFragment extends DialogFragment {

        private View.OnClickListener onClickListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // getDialog() is null when the fragment is not shown as a dialog. The window calls run
            // in onCreateView, before the dialog gets its content, which requestFeature requires.
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(true);
                getDialog().setCancelable(true);

                if (getDialog().getWindow() != null) {
                    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            }
            View view = inflater.inflate(R.layout.ll_navigation_no_route_found_dialog, container, false);

            Button button = view.findViewById(R.id.ll_navigation_no_route_found_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the dialog first and then runs the summary's listener, if one was
                    // set.
                    getDialog().cancel();
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });

            return view;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}

/*
 * Drives the in-venue step-by-step navigation panel: a guidance header, previous and next buttons,
 * and a bottom sheet that lists every step of the route, all kept in line with one current step
 * index. A route request from displayRoute or a reroute stores the start, end, security categories
 * and accessible flag, asks NavigationApiController for segments, and showNavigationSegments then
 * caches the array, refills the list that RouteSummaryAdapter reads, and calls updateStepInfo to
 * redraw text, icons and button colors. Step moves from the buttons or from list taps change the
 * index, redraw the header and ask MapViewController to animate the map to that segment. setTheme
 * has to run before any step is drawn, because button coloring reads the stored theme.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.adapter.RouteSummaryAdapter;
import com.dorvomex.sdk.internal.maps.controller.api.NavigationApiController;
import com.dorvomex.sdk.internal.maps.model.SegmentProperty;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

/**
 * Registered as a back stack entry while a route is shown, so onBackPressed can leave navigation
 * and return to the directions summary.
 */
final class NavigationViewController implements BackStackItem {

    private static final String TAG = "NavigationViewController";


    /**
     * Mirrors the visibility of the guidance panel; it is only changed through
     * setNavigationActive, which sets both together.
     */
    private boolean navigationActive;

    /**
     * Index into routeResultList of the step being shown. displayRoute and rerouteToNewDestination
     * reset it to 0, and updateStepInfo clamps it into the list's range before any use.
     */
    private int currentStepIndex = -14201;

    /**
     * Parameters of the last route request, kept so that a reroute can repeat the request with
     * only one endpoint replaced.
     */
    private List<SecurityCategory> securityCategories;
    private boolean showAccessibleRoute;
    private Position startPosition;
    private Position endPosition;

    /**
     * The same list instance is handed to RouteSummaryAdapter, so it is refilled in place with
     * clear and addAll; assigning a new list here would leave the adapter showing the old steps.
     */
    private List<NavigationSegment> routeResultList = new ArrayList<>();
    private ViewGroup ll_map_view_navigation;
    private ViewGroup navigationRouteGuidance;
    private CoordinatorLayout navigationRouteGuidanceBottomSheetCoordinator;
    private BottomSheetBehavior navigationRouteGuidanceBottomSheetBehavior;
    private RecyclerView navigationRouteGuidanceListRecyclerView;
    private ViewGroup navigationRouteGuidanceHeaderForCurrentInstructionInfo;
    private TextView navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView;
    private TextView navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView;
    private TextView navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView;
    private ImageView navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView;
    private View navigationRouteGuidanceHeader;
    private ViewGroup navigationRouteGuidanceHeaderForRouteSummaryInfo;
    private TextView navigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;
    private TextView navigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
    private TextView navigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
    private TextView totalEstimateTimeTextView;
    private ImageView previousButtonImage;
    private ImageView nextButtonImage;
    private View previousButtonBackground;
    private View nextButtonBackground;
    private View navigationRouteSummaryBar;
    private View navigationRouteSummaryExpandButton;
    private View navigationRouteSummaryMinimizeButton;
    private TextView nextButtonText;
    private TextView previousButtonText;
    private RouteSummaryAdapter routeSummaryAdapter;
    private TextView levelTextView;

    /**
     * Raw array from the latest result. It feeds the total time estimate, the closed-route check
     * and the path animations, and it is handed back to the directions summary on back.
     */
    private NavigationSegment[] cachedNavigationSegments;
    /**
     * When true, onBackPressed leaves the back press to other handlers instead of returning to the
     * summary screen.
     */
    private boolean programmaticNavigation = false;
    /**
     * Null until setTheme is called; setNavButtonColor and theme() read it directly.
     */
    private Theme theme;
    private MapViewController mapViewController;

    /**
     * Binds every view at once, so the layout passed in must already hold all the ids that
     * initWidgets looks up.
     */
    public NavigationViewController(ViewGroup ll_map_view_navigation, MapViewController mapViewController) {
        this.ll_map_view_navigation = ll_map_view_navigation;
        this.mapViewController = mapViewController;
        initWidgets();

    }

    /**
     * Views inside the bottom sheet are looked up under the coordinator and summary labels under
     * the header, not under the root. The init calls follow the lookups because each one uses the
     * fields bound here.
     */
    private void initWidgets() {
        this.navigationRouteGuidance = ll_map_view_navigation.findViewById(R.id.navigationRouteGuidance);
        this.navigationRouteGuidanceBottomSheetCoordinator = ll_map_view_navigation.findViewById(R.id.ll_navigation_route_guidance_bottom_sheet_coordinator);
        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior, so this layout must sit in a CoordinatorLayout with that behavior
        // set.
        this.navigationRouteGuidanceBottomSheetBehavior = BottomSheetBehavior
                .from(ll_map_view_navigation.findViewById(R.id.navigationRouteGuidanceBottomSheetLayout));
        this.levelTextView = ll_map_view_navigation.findViewById(R.id.levelStatus_MapViewNavigationRoute);

        this.navigationRouteGuidanceListRecyclerView = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceListRecyclerView);
        this.navigationRouteGuidanceHeaderForCurrentInstructionInfo = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceHeaderForCurrentInstructionInfo);
        this.navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView);
        this.navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView);
        this.navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView);
        this.navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView = navigationRouteGuidanceBottomSheetCoordinator.findViewById(R.id.navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView);
        this.navigationRouteGuidanceHeader = ll_map_view_navigation.findViewById(R.id.navigationRouteGuidanceHeader);
        this.navigationRouteGuidanceHeaderForRouteSummaryInfo = navigationRouteGuidanceHeader.findViewById(R.id.navigationRouteGuidanceHeaderForRouteSummaryInfo);
        this.navigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView = navigationRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView);
        this.navigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView = navigationRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView);
        this.navigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView = navigationRouteGuidanceHeaderForRouteSummaryInfo.findViewById(R.id.navigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView);
        this.totalEstimateTimeTextView = ll_map_view_navigation.findViewById(R.id.totalEstimateTimeTextView);
        this.previousButtonText = ll_map_view_navigation.findViewById(R.id.navigationPrevButtonLabel);
        this.previousButtonImage = ll_map_view_navigation.findViewById(R.id.navigationPrevButtonIcon);
        this.previousButtonBackground = ll_map_view_navigation.findViewById(R.id.navigationPrevButtonBackground);
        this.nextButtonText = ll_map_view_navigation.findViewById(R.id.navigationNextButtonLabel);
        this.nextButtonImage = ll_map_view_navigation.findViewById(R.id.navigationNextButtonIcon);
        this.nextButtonBackground = ll_map_view_navigation.findViewById(R.id.navigationNextButtonBackground);
        this.navigationRouteSummaryExpandButton = ll_map_view_navigation.findViewById(R.id.navigationRouteSummaryExpandButton);
        this.navigationRouteSummaryMinimizeButton = ll_map_view_navigation.findViewById(R.id.navigationRouteSummaryMinimizeButton);
        this.navigationRouteSummaryBar = ll_map_view_navigation.findViewById(R.id.layout_navigation_route_summary_bar);

        initNavigationGuidanceHeader();
        initNavigationBottomSheetCoordinator();
        initNavigationGuidanceList();
        initPreviousNavigationButton();
        initNextNavigationButton();
        initNavigationSummaryButton();
        // The panel starts hidden; displayRouteWithoutUpdatingCurrentStepIndex shows it once a
        // route is requested.
        setNavigationActive(false);
    }

    /**
     * The header is made clickable but its handler only logs.
     */
    private void initNavigationGuidanceHeader() {
        // The bottom sheet stays hidden until segments arrive in showNavigationSegments.
        navigationRouteGuidanceBottomSheetCoordinator.setVisibility(View.GONE);

        navigationRouteGuidanceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "navigationRouteGuidanceHeader onClick");
            }
        });
    }

    private void initNavigationBottomSheetCoordinator() {
        navigationRouteGuidanceBottomSheetCoordinator.setVisibility(View.GONE);
    }

    /**
     * Sets up the step list with dividers, a vertical layout and an adapter that reads
     * routeResultList directly.
     */
    private void initNavigationGuidanceList() {
        navigationRouteGuidanceListRecyclerView.addItemDecoration(new RouteSummaryAdapter.DividerDecoration(navigationRouteGuidanceListRecyclerView.getContext()));
        navigationRouteGuidanceListRecyclerView.setLayoutManager(new LinearLayoutManager(ll_map_view_navigation.getContext()));
        routeSummaryAdapter = new RouteSummaryAdapter(routeResultList);
        navigationRouteGuidanceListRecyclerView.setAdapter(routeSummaryAdapter);
        // Tapping a row jumps to that step: the mode goes back to Navigation from
        // NavigationSummary, the header is redrawn, the sheet collapses, and the venue shows the
        // chosen segment.
        routeSummaryAdapter.setItemSelectionListener(new RouteSummaryAdapter.OnSearchItemSelectionListener() {
            @Override
            public void onSearchItemClick(int position) {
                mapViewController.onModeChangedNotification(MapView.Mode.Navigation);
                currentStepIndex = position;
                updateStepInfo();
                // Collapsing fires onStateChanged below, which swaps the header from the route
                // summary back to the current instruction.
                navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mapViewController.getVenue().showNavigationSegmentAt(position);
            }
        });
    }

    /**
     * Label, icon and background all share one listener, so a tap on any part of the button steps
     * back.
     */
    private void initPreviousNavigationButton() {
        previousButtonText.setText(R.string.ll_common_previous);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousNavigationStep();
            }
        };
        previousButtonText.setOnClickListener(onClickListener);
        previousButtonImage.setOnClickListener(onClickListener);
        previousButtonBackground.setOnClickListener(onClickListener);
    }

    /**
     * Same pattern as the previous button, stepping forward instead.
     */
    private void initNextNavigationButton() {
        nextButtonText.setText(R.string.ll_common_next);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextNavigationStep();
            }
        };

        nextButtonText.setOnClickListener(onClickListener);
        nextButtonImage.setOnClickListener(onClickListener);
        nextButtonBackground.setOnClickListener(onClickListener);
    }

    /**
     * Taps flip the sheet between collapsed and expanded only; a tap while it is dragging or
     * settling matches neither state and does nothing.
     */
    private void initNavigationSummaryButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int navigationRouteGuidanceBottomSheetBehaviorState = navigationRouteGuidanceBottomSheetBehavior.getState();
                if (BottomSheetBehavior.STATE_COLLAPSED == navigationRouteGuidanceBottomSheetBehaviorState) {
                    navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (BottomSheetBehavior.STATE_EXPANDED == navigationRouteGuidanceBottomSheetBehaviorState) {
                    navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        };
        navigationRouteSummaryExpandButton.setOnClickListener(onClickListener);
        navigationRouteSummaryMinimizeButton.setOnClickListener(onClickListener);
        // The shared background is looked up here rather than in initWidgets because only this
        // listener needs it.
        View navigationRouteSummaryButtonBackground = ll_map_view_navigation.findViewById(R.id.navigationRouteSummaryButtonBackground);
        navigationRouteSummaryButtonBackground.setOnClickListener(onClickListener);

        // Keeps the expand and minimize buttons and the header content in line with the sheet's
        // state, and slides the summary bar away or back during a drag.
        navigationRouteGuidanceBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Set once a slide animation starts, so only one animation runs per drag; it is
            // cleared when the sheet settles expanded or collapsed.
            private boolean navigationRouteSummaryBarAnimationInProgress = false;
            // Offset recorded on the first slide callback of a drag, compared with later offsets
            // to tell the drag direction.
            private float initialSlideOffsetReading;
            private boolean isSliding = false;
            // Length in milliseconds of the summary bar slide animations.
            private final long navigationRouteSummaryBarDuration = 250;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Expanded: show minimize, hide expand, switch the header to the destination and
                // time summary, move to NavigationSummary mode and log the action with the venue
                // id as a key and value pair.
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    isSliding = false;
                    navigationRouteSummaryBarAnimationInProgress = false;

                    navigationRouteSummaryMinimizeButton.setVisibility(View.VISIBLE);
                    navigationRouteSummaryExpandButton.setVisibility(View.GONE);

                    toggleNavigationRouteGuidanceHeaderInstruction(true);

                    mapViewController.onModeChangedNotification(MapView.Mode.NavigationSummary);
                    Session.submitUserAction("viewRouteSummaryTapped", new String[]{"venueId", mapViewController.getVenue().getId()});

                } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    // Collapsed: swap the buttons back and return the header to the current step's
                    // instruction; the mode is not changed here.
                    isSliding = false;
                    navigationRouteSummaryBarAnimationInProgress = false;

                    navigationRouteSummaryMinimizeButton.setVisibility(View.GONE);
                    navigationRouteSummaryExpandButton.setVisibility(View.VISIBLE);

                    toggleNavigationRouteGuidanceHeaderInstruction(false);
                }
            }

            // The first callback of a drag takes the else branch and records the offset; the next
            // one compares. Example: recorded 0.10, now 0.15, difference -0.05 is negative, so the
            // drag goes up and the bar is hidden. While an animation is in progress the else
            // branch keeps overwriting the recorded offset.
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                //1.0 is opened 0.0 is closed
                if (isSliding && !navigationRouteSummaryBarAnimationInProgress) {
                    navigationRouteSummaryBarAnimationInProgress = true;

                    float initialSlideOffsetReadingMinusCurrentSlideOffset = initialSlideOffsetReading - slideOffset;
                    boolean swipeUp = initialSlideOffsetReadingMinusCurrentSlideOffset < 0;

                    if (swipeUp) {
                        hide_layout_navigation_header();
                    } else {
                        show_layout_navigation_header();
                    }
                } else {
                    isSliding = true;
                    initialSlideOffsetReading = slideOffset;
                }
            }

            // Moves the bar up by its own height. A TranslateAnimation only moves the drawing, and
            // fillAfter keeps the bar drawn at the end point while its layout position stays the
            // same.
            private void hide_layout_navigation_header() {
                TranslateAnimation animate = new TranslateAnimation(
                        0,
                        0,
                        0,
                        navigationRouteSummaryBar.getHeight() * -1);
                animate.setDuration(navigationRouteSummaryBarDuration);
                animate.setFillAfter(true);
                navigationRouteSummaryBar.startAnimation(animate);
            }

            // Makes the bar visible and slides it from one bar height above back down to its
            // place.
            private void show_layout_navigation_header() {
                navigationRouteSummaryBarAnimationInProgress = true;
                navigationRouteSummaryBar.setVisibility(View.VISIBLE);

                TranslateAnimation animate = new TranslateAnimation(
                        0,
                        0,
                        navigationRouteSummaryBar.getHeight() * -1,
                        0);
                animate.setDuration(navigationRouteSummaryBarDuration);
                animate.setFillAfter(true);
                navigationRouteSummaryBar.startAnimation(animate);
            }
        });
    }


    /**
     * Starts a new route from its first step.
     */
    void displayRoute(Position startPosition, Position endPosition, List<SecurityCategory> securityCategories, boolean showAccessibleRoute, boolean programmaticNavigation) {
        currentStepIndex = 0;
        displayRouteWithoutUpdatingCurrentStepIndex(startPosition, endPosition, securityCategories, showAccessibleRoute, programmaticNavigation);
    }

    /**
     * Does nothing unless both endpoints are set. Otherwise it marks navigation active, offers
     * itself to the back stack, stores the request, switches mode, hides the search field and
     * fires the request; segments arrive later through showNavigationSegments.
     */
    private void displayRouteWithoutUpdatingCurrentStepIndex(Position startPosition, Position endPosition, List<SecurityCategory> securityCategories, boolean showAccessibleRoute, boolean programmaticNavigation) {
        if (startPosition != null && endPosition != null) {
            Session.submitUserAction("startNavigationTapped", new String[]{"venueId", mapViewController.getVenue().getId()}, startPosition, endPosition);

            setNavigationActive(true);
            this.programmaticNavigation = programmaticNavigation;

            //add to backstack when creating a new navigation route
            mapViewController.addToBackStackMaybe(this);

            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.securityCategories = securityCategories;
            this.showAccessibleRoute = showAccessibleRoute;
            mapViewController.onModeChangedNotification(MapView.Mode.Navigation);
            mapViewController.hideSearchFieldOnMapScreen();
            // The step index is left alone here, so a reroute from the current location keeps the
            // step the user was on.
            updateDisplayRoute();
        }
    }

    /**
     * Decrements the index but never below 0. At 0 it stays 0, yet the header is still redrawn and
     * the step animation replays.
     */
    void showPreviousNavigationStep() {
        Session.submitUserAction("prevNavTapped", new String[]{"venueId", mapViewController.getVenue().getId()});
        if (currentStepIndex == -1) return;
        if (currentStepIndex > 0) {
            currentStepIndex--;
        }
        updateStepInfo();
        showPreviousNavigationSegment();
    }

    @SuppressWarnings("unused")
    void showNextNavigationStep() {
        // Increments the index but never past the last step. Example: five steps at index 4 stays
        // 4, and the last step is redrawn and animated again.
        Session.submitUserAction("nextNavTapped", new String[]{"venueId", mapViewController.getVenue().getId()});
        if (currentStepIndex == -1) return;
        if (currentStepIndex < routeResultList.size() - 1) {
            currentStepIndex++;
        }
        updateStepInfo();
        showNextNavigationSegment();
    }

    @SuppressWarnings("unused")
    void rerouteFromNewCurrentLocationIfNavigatingFromCurrentLocation(Position newCurrentLocationPositionObject) {
        if (startPosition.getIsCurrentLocation() && (endPosition != null)) {
            displayRouteWithoutUpdatingCurrentStepIndex(newCurrentLocationPositionObject, endPosition, securityCategories, showAccessibleRoute, programmaticNavigation);
        }
    }

    /**
     * Keeps the stored start, replaces the destination and restarts from the first step. With no
     * stored start the request is skipped, though the index is already reset to 0.
     */
    void rerouteToNewDestination(Position selectedPositionObject) {
        currentStepIndex = 0;
        Position currentMapViewStartPositionObject = startPosition;
        if (currentMapViewStartPositionObject != null) {
            displayRouteWithoutUpdatingCurrentStepIndex(currentMapViewStartPositionObject, selectedPositionObject, securityCategories, showAccessibleRoute, programmaticNavigation);
        }
    }

    /**
     * Hands the cached segments back so the summary screen can show the same route.
     */
    private void returnToDirectionsSummaryScreen() {
        hideNavigationUi();
        mapViewController.getDirectionsSummaryViewController().returnFromNavigationViewController(cachedNavigationSegments);
    }

    /**
     * True shows the destination and time summary in the header; false shows the current step's
     * instruction.
     */
    private void toggleNavigationRouteGuidanceHeaderInstruction(boolean isSummary) {
        navigationRouteGuidanceHeaderForRouteSummaryInfo.setVisibility(isSummary ? View.VISIBLE : View.GONE);
        navigationRouteGuidanceHeaderForCurrentInstructionInfo.setVisibility(isSummary ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the flag and the panel visibility together so they cannot differ.
     */
    void setNavigationActive(boolean state) {
        navigationActive = state;
        navigationRouteGuidance.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    boolean getNavigationActive() {
        return navigationActive;
    }

    /**
     * Exposes the level label so other controllers can write level status into it.
     */
    TextView getLevelStatusTextView() {
        return levelTextView;
    }

    /**
     * Clamps the index, then draws the step. Example: five steps with index 7 becomes 4, which
     * takes the last-step branch with the ending icon and an inactive next button. The first-step
     * test runs before the last-step test, so a one-step route gets the start icon and the
     * first-step button colors.
     */
    private void updateStepInfo() {
        if (currentStepIndex > (routeResultList.size() - 1)) {
            currentStepIndex = routeResultList.size() - 1;
        } else if (currentStepIndex < 0) {
            currentStepIndex = 0;
        }

        NavigationSegment navigationSegment = routeResultList.get(currentStepIndex);
        String instructionA = navigationSegment.getPrimaryText();
        String instructionB = navigationSegment.getSecondaryText();

        // The segment type selects the icon set and decides below whether the security time label
        // is shown.
        SegmentProperty segmentProperty = SegmentProperty.getSegmentPropertyByType(navigationSegment.getType());

        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView.setText(instructionB);
        navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView.setText(instructionA);

        if (currentStepIndex == 0) {
            navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setImageResource(R.drawable.nav_icon_start);
            setPreviousAndNextButtonStateToFirstDirection();
        } else if ((routeResultList.size() - 1) == currentStepIndex) {
            navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setImageResource(SegmentProperty.ENDING.getResId());
            setPreviousAndNextButtonStateToLastDirection();
        } else {
            // A positive level difference picks the up icon variant and a negative one the down
            // variant; zero uses the plain icon.
            int levelDifference = navigationSegment.getLevelDifference();
            if (levelDifference == 0) {
                navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setImageResource(segmentProperty.getResId());
            } else if (levelDifference > 0) {
                navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setImageResource(segmentProperty.getResIdUp());
            } else if (levelDifference < 0) {
                navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setImageResource(segmentProperty.getResIdDown());
            }

            setPreviousAndNextButtonStateToMiddleDirection();
        }

        // The estimate covers the whole cached route, not the current step. If it reads "12", the
        // top label becomes the route-to text, the end's name, " / ", then "12" and the minutes
        // word.
        String estimatedTime = NavigationUtil.calculateEstimatedTimeString(mapViewController.getResources(), cachedNavigationSegments);
        String toDestinationText = endPosition.getName();
        String routeToText = mapViewController.getResources().getString(R.string.ll_directions_summary_routeTo);
        toDestinationText = routeToText + " " + toDestinationText;
        estimatedTime = estimatedTime + " " + mapViewController.getResources().getString(R.string.ll_minutes);

        navigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView.setText(toDestinationText);
        navigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView.setText(estimatedTime);
        totalEstimateTimeTextView.setText(toDestinationText + " / " + estimatedTime);

        // Shows the closed label when any segment of the cached route is closed.
        NavigationUtil.markWholeRouteClosedIfContainsOneClosedSegment(navigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView, cachedNavigationSegments);
        showEstimatedTimeIfSecuritySegment(navigationSegment, segmentProperty);

        // The old selection is read before it is replaced, so both the old row and the new row are
        // redrawn; notifying only the new one would leave the old highlight in place.
        int previousIndex = routeSummaryAdapter.getSelectedIndex();
        routeSummaryAdapter.setSelectedIndex(currentStepIndex);
        routeSummaryAdapter.notifyItemChanged(previousIndex);
        routeSummaryAdapter.notifyItemChanged(currentStepIndex);
    }

    /**
     * Sets the collapsed height of the sheet to the header's measured height, so the collapsed
     * sheet shows just the header.
     */
    private void updatePeekHeightAfterChildHeightsKnown() {
        // The peek height depends on the measured height of the header,
        // so wait a bit until the child heights are known
        final Handler handler = new Handler();
        final int delayMilliseconds = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int collapsedPeekHeight = Util.measuredHeight(navigationRouteGuidanceHeader);
                navigationRouteGuidanceBottomSheetBehavior.setPeekHeight(collapsedPeekHeight);
            }
        }, delayMilliseconds);
    }

    /**
     * These only change colors; the listeners stay attached, so taps on an inactive button still
     * reach the step methods, which clamp the index.
     */
    private void setPreviousAndNextButtonStateToFirstDirection() {
        // Prev is inactive
        setNavButtonColor(previousButtonBackground, previousButtonImage, previousButtonText, PreviousButtonPropertyPrefix, false);
        // Next is active
        setNavButtonColor(nextButtonBackground, nextButtonImage, nextButtonText, NextButtonPropertyPrefix, true);
    }

    private void setPreviousAndNextButtonStateToMiddleDirection() {
        // Prev is active
        setNavButtonColor(previousButtonBackground, previousButtonImage, previousButtonText, PreviousButtonPropertyPrefix, true);
        // Next is active
        setNavButtonColor(nextButtonBackground, nextButtonImage, nextButtonText, NextButtonPropertyPrefix, true);
    }

    private void setPreviousAndNextButtonStateToLastDirection() {
        // Prev is active
        setNavButtonColor(previousButtonBackground, previousButtonImage, previousButtonText, PreviousButtonPropertyPrefix, true);
        // Next is inactive
        setNavButtonColor(nextButtonBackground, nextButtonImage, nextButtonText, NextButtonPropertyPrefix, false);
    }

    /**
     * Builds theme keys from the prefix. Example: the next button when inactive reads
     * "view.navigation.top.next.inactive.color.background" for its background and ".color.text"
     * for its icon and label. The first parameter also receives the next button's background.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private void setNavButtonColor(View previousButtonBackground, ImageView imageView, TextView textView, String sender, boolean isActive) {
        String propPrefix = sender + ((isActive) ? ".active" : ".inactive");
        String bgColorName = "color.background";
        String textColorName = "color.text";
        DefaultTheme.roundedButtonWithBorder(theme, previousButtonBackground, propPrefix + "." + bgColorName, propPrefix + "." + bgColorName);
        // The icon is tinted with the text color key so it matches the label.
        imageView.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor(propPrefix + "." + textColorName)));
        DefaultTheme.textView(textView, theme, propPrefix);
    }

    /**
     * Cleared first so a time shown for an earlier security step does not stay on later steps; it
     * is shown only for a SECURITY segment that is not temporarily closed.
     */
    private void showEstimatedTimeIfSecuritySegment(NavigationSegment navigationSegment, SegmentProperty segmentProperty) {
        // Initially off... turn on if in a security segment and segment is not temporarily closed
        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setVisibility(View.GONE);
        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setText("");

        if (segmentProperty.equals(SegmentProperty.SECURITY)) {
            if (!navigationSegment.getIsTemporarilyClosed()) {
                navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setVisibility(View.VISIBLE);
                navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setText(navigationSegment.getEstimatedTimeText());
            }
        }
    }

    /**
     * Picks the accessible or direct request, then sets follow-me from the start and current
     * index; this runs right after the request is fired, before any segments arrive.
     */
    private void updateDisplayRoute() {
        if (showAccessibleRoute) {
            showNavigationAccessible();
        } else {
            showNavigationDirect();
        }
        updateFollowMeMode(startPosition);
    }

    /**
     * Follow-me is on only on the first step of a route that starts at the current location.
     * Example: a reroute from the current location while on step 3 turns it off.
     */
    private void updateFollowMeMode(Position startPos) {
        if ((currentStepIndex == 0) && startPos.getIsCurrentLocation()) {
            mapViewController.turnFollowMeModeOn();
        } else {
            mapViewController.turnFollowMeModeOff();
        }
    }

    /**
     * The error object is passed as the format argument of the localized message shown in the
     * alert.
     */
    private void handleNavigationApiError(Throwable error) {
        String reasonTitle = mapViewController.getResources().getString(R.string.ll_directions_unavailable_title);
        String reasonMessage = mapViewController.getResources().getString(R.string.ll_directions_unavailable_message, error);
        mapViewController.showAlertDialogBox(reasonTitle, reasonMessage);
    }

    /**
     * Handles each result: caches it, refills the shared list, reveals the sheet, draws the
     * current step and sets the peek height. The zoom-to-origin animation runs only when the route
     * does not start at the current location.
     */
    private void showNavigationSegments(NavigationSegment[] navigationSegments) {
        cachedNavigationSegments = navigationSegments;
        routeResultList.clear();
        routeResultList.addAll(Arrays.asList(navigationSegments));
        // A full data set change is signalled because the whole list has been replaced.
        routeSummaryAdapter.notifyDataSetChanged();
        navigationRouteGuidanceBottomSheetCoordinator.setVisibility(View.VISIBLE);
        // Clamps an index kept from the previous route. Example: on step 6 when a reroute from the
        // current location returns four segments, the index becomes 3.
        updateStepInfo();
        updatePeekHeightAfterChildHeightsKnown();

        if (!startPosition.getIsCurrentLocation()) {
            mapViewController.getNavigationPathAnimationController().animateNavigationPath(
                    new NavigationPathAnimationZoomToOrigin(
                            mapViewController,
                            cachedNavigationSegments,
                            currentStepIndex)
            );
        }
    }

    /**
     * Each emitted array replaces the shown route; errors go to the alert dialog and completion is
     * ignored.
     */
    public void showNavigationDirect() {
        NavigationApiController.showNavigationDirect(mapViewController.getVenue(), mapViewController.mapView(), startPosition, endPosition, securityCategories).subscribe(new Subscriber<NavigationSegment[]>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                handleNavigationApiError(error);
            }

            @Override
            public void onNext(NavigationSegment[] navigationSegments) {
                showNavigationSegments(navigationSegments);
            }
        });
    }

    /**
     * Same handling as showNavigationDirect; only the API call differs.
     */
    public void showNavigationAccessible() {
        NavigationApiController.showNavigationAccessible(mapViewController.getVenue(), mapViewController.mapView(), startPosition, endPosition, securityCategories).subscribe(new Subscriber<NavigationSegment[]>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                handleNavigationApiError(error);
            }

            @Override
            public void onNext(NavigationSegment[] navigationSegments) {
                showNavigationSegments(navigationSegments);
            }
        });
    }


    /**
     * Animates the map along the cached route to the current step. Both the next and the previous
     * step use this same animation.
     */
    private void navigationPathAnimation_zoomUpOverAndDownToEndOfSegment() {
        mapViewController.getNavigationPathAnimationController().animateNavigationPath(
                new NavigationPathAnimationZoomUpOverAndDownToEndOfSegment(
                        mapViewController,
                        cachedNavigationSegments,
                        currentStepIndex)
        );
    }

    private void showNextNavigationSegment() {
        navigationPathAnimation_zoomUpOverAndDownToEndOfSegment();
    }

    private void showPreviousNavigationSegment() {
        navigationPathAnimation_zoomUpOverAndDownToEndOfSegment();
    }

    /**
     * Consumes back only while navigation is active and the route was not started
     * programmatically; it then returns to the directions summary.
     */
    @Override
    public boolean onBackPressed() {
        boolean isBackPressed = getNavigationActive() && programmaticNavigation == false;
        if (isBackPressed) {
            returnToDirectionsSummaryScreen();
        }
        return isBackPressed;
    }

    /**
     * Logs the cancel, restores the map widgets and default inputs, removes the route line,
     * returns to Normal mode and hides the panel. The cached segments, step list and stored
     * positions keep the last route.
     */
    public void cancelNavigation() {
        Session.submitUserAction("cancelNavigationTapped", new String[]{"venueId", mapViewController.getVenue().getId()});
        mapViewController.showAllWidgets();
        mapViewController.getNavigationInputViewController().resetDefaultOrigin();
        mapViewController.getNavigationInputViewController().resetDefaultDestination();
        mapViewController.getVenue().removeNavigationLine();
        mapViewController.onModeChangedNotification(MapView.Mode.Normal);
        mapViewController.hideNavigationCleanup();
        hideNavigationUi();
    }

    /**
     * Hides the panel and the sheet without clearing any route data.
     */
    private void hideNavigationUi() {
        setNavigationActive(false);
        navigationRouteGuidanceBottomSheetCoordinator.setVisibility(View.GONE);
    }

    /**
     * Detaches the adapter from the list; the field still holds the adapter.
     */
    public void close() {
        navigationRouteGuidanceListRecyclerView.setAdapter(null);
    }

    /**
     * Stores the theme, then applies it; the prev and next buttons take their colors later, when
     * updateStepInfo runs.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    @SuppressWarnings({"StringConcatenationMissingWhitespace", "MagicNumber"})
    private void theme() {
        routeSummaryAdapter.setTheme(theme);
        DefaultTheme.textView(levelTextView, theme, "view.overlay.locationStatusBar");
        navigationRouteGuidanceListRecyclerView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.color.background"));
        navigationRouteGuidanceListRecyclerView.invalidate();
        DefaultTheme.textView(navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView, theme, "view.navigation.top.primary");
        DefaultTheme.textView(navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView, theme, "view.navigation.top.secondary");
        DefaultTheme.textView(totalEstimateTimeTextView, theme, "view.navigation.top.detail");
        DefaultTheme.textView(navigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView, theme, "view.navigation.top.primary");
        DefaultTheme.textView(navigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView, theme, "view.navigation.top.secondary");
        DefaultTheme.textViewWithFixedBackground(navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView, theme, "view.navigation.top.detail-segment-estimated-time");
        DefaultTheme.textViewWithFixedBackground(navigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView, theme, "view.navigation.top.detail-closed");
        navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setBackgroundColor(theme.getPropertyAsColor("view.navigation.top.icon.color.background"));
        // The color comes back boxed here and is unboxed for setColorFilter.
        navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.setColorFilter(theme.getPropertyAsColor("view.navigation.top.icon.color.tint").intValue());
        navigationRouteSummaryBar.setBackgroundColor(theme.getPropertyAsColor("view.navigation.top.color.background"));
        navigationRouteGuidanceHeaderForCurrentInstructionInfoImageView.invalidate();
        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecondaryInstructionTextView.invalidate();
        navigationRouteGuidanceHeaderForCurrentInstructionInfoPrimaryInstructionTextView.invalidate();
        totalEstimateTimeTextView.invalidate();
        previousButtonText.invalidate();
        previousButtonImage.invalidate();
        nextButtonText.invalidate();
        nextButtonImage.invalidate();
        navigationRouteSummaryBar.invalidate();
    }

    /**
     * Key prefixes passed to setNavButtonColor, which adds the active or inactive state and the
     * color names.
     */
    private static final String PreviousButtonPropertyPrefix = "view.navigation.top.previous";
    private static final String NextButtonPropertyPrefix = "view.navigation.top.next";
}

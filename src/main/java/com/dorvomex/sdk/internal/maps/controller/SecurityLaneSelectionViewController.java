/*
 * Runs a bottom-sheet step between route input and the directions summary, where the user picks
 * security lane types for one venue security category. maybeShowSecurityLaneSelection resolves the
 * category and restores the stored choice or falls back to default types. It then either skips
 * ahead, or asks the navigation API whether the fastest route uses that category before showing
 * the sheet. The list securityTypesSelected is shared by row binding, tap handling, persistence
 * and the hand-off to the summary. Next saves the choice and opens the summary; back, or hiding
 * the sheet, returns to route input.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.GsonBuilder;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMexSharedPreferences;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.controller.api.NavigationApiController;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.SecurityCategoryPointerArray;
import com.dorvomex.sdk.maps.model.SecurityType;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

/**
 * Implements BackStackItem so the map controller can route back presses here while the sheet is
 * showing; showSecurityLaneSelection registers it, and the Next button removes it.
 */
public class SecurityLaneSelectionViewController implements BackStackItem {

    private static final String TAG = "SecurityLaneSelectionViewController";

    /**
     * Container under which every view of this step is looked up by id during init.
     */
    private ViewGroup ll_map_view_navigation;

    private MapViewController mapViewController;

    private Theme theme;

    private View navigationSecurityLaneSelection;
    /**
     * Set in initBottomSheet; its state drives the visible sheet, and through its callback it also
     * drives the return to route input.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewGroup securityLaneSelectionBottomSheetLayout;
    private ViewGroup securityLaneSelectionHeader;
    private ViewGroup securityLaneSelectionHeaderTopRim;
    private TextView securityLaneSelectionHeaderInfoTextView;
    private TextView securityLaneSelectionHeaderInstructionTextView;
    private ViewGroup securityLaneSelectionContentScrollViewContentLayout;
    private Button securityLaneSelectionNextButton;

    private RecyclerView securityTypeRecyclerView;
    /**
     * Venue categories read by the latest maybeShowSecurityLaneSelection call; they are also
     * handed to the reply parser so that the API reply can be resolved against them.
     */
    private List<SecurityCategory> securityCategoriesInVenue;
    private SecurityCategory selectedSecurityCategory;
    /**
     * Types of the chosen category, copied into a new list; the adapter takes its item count and
     * positions from it, so notifyDataSetChanged must follow any replacement.
     */
    private List<SecurityType> securityTypesAvailable;
    /**
     * Current choice; it holds the same instances as securityTypesAvailable so that contains and
     * remove match, and an empty list disables Next.
     */
    private List<SecurityType> securityTypesSelected;
    /**
     * Passed to the preference store on save and load, so the stored choice belongs to this
     * category id.
     */
    private String securityCategoryId;
    /**
     * Route endpoints kept for the API request and for the summary, and used to refill the route
     * input when the user goes back.
     */
    private Position startPosition;
    private Position endPosition;

    /**
     * True only while the sheet is shown; onBackPressed consumes the press only when this is set.
     */
    private boolean securityLaneSelectionActive;

    private DorvoMexSharedPreferences dorvoMexSharedPreferences;

    /**
     * Invisible views whose clicks drive the sheet from tests; initControlsForTesting wires them.
     */
    private View hiddenViewToMinimizeWindowForTesting;
    private View hiddenViewToMaximizeWindowForTesting;
    private View hiddenViewToScrollWindowToBottomForTesting;

    SecurityLaneSelectionViewController(ViewGroup ll_map_view_navigation, MapViewController mapViewController) {
        this.ll_map_view_navigation = ll_map_view_navigation;
        this.mapViewController = mapViewController;

        dorvoMexSharedPreferences = new DorvoMexSharedPreferences(mapViewController.getContext());

        // Runs last because it reads ll_map_view_navigation and leaves the step hidden and
        // inactive.
        init();
    }

    private void init() {
        // All the other views are looked up under this one, so it must be found first.
        navigationSecurityLaneSelection = ll_map_view_navigation.findViewById(R.id.navigationSecurityLaneSelection);
        securityLaneSelectionBottomSheetLayout = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionBottomSheetLayout);
        securityLaneSelectionHeader = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionHeader);
        securityLaneSelectionHeaderTopRim = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionHeaderTopRim);
        securityLaneSelectionHeaderInfoTextView = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionHeaderInfoTextView);
        securityLaneSelectionHeaderInstructionTextView = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionHeaderInstructionTextView);
        securityTypeRecyclerView = navigationSecurityLaneSelection.findViewById(R.id.securityTypeRecyclerView);
        securityLaneSelectionNextButton = navigationSecurityLaneSelection.findViewById(R.id.securityLaneSelectionNextButton);

        hiddenViewToMinimizeWindowForTesting = navigationSecurityLaneSelection.findViewById(R.id.hiddenViewToMinimizeWindowForTesting);
        hiddenViewToMaximizeWindowForTesting = navigationSecurityLaneSelection.findViewById(R.id.hiddenViewToMaximizeWindowForTesting);
        hiddenViewToScrollWindowToBottomForTesting = navigationSecurityLaneSelection.findViewById(R.id.hiddenViewToScrollWindowToBottomForTesting);

        // These helpers use the views found above, so they run after the lookups. Hiding comes
        // last so that the step stays hidden and inactive until maybeShowSecurityLaneSelection
        // decides to show it.
        initBottomSheet();
        initNextButton();
        initRecyclerView();
        initControlsForTesting();

        hideSecurityLaneSelectionAndCleanUp();
    }

    private void initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(securityLaneSelectionBottomSheetLayout);
        // Hideable lets the sheet reach STATE_HIDDEN, both when the user swipes it down and when
        // hideSecurityLaneSelectionLayout sets that state.
        bottomSheetBehavior.setHideable(true);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A hidden sheet is treated like a back press and returns to route input. When the
                // hide comes from hideSecurityLaneSelectionAndCleanUp, the active flag is already
                // false, so onBackPressed does nothing and no loop arises.
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    onBackPressed();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Registering a click listener makes the full-size container clickable, so taps above the
        // sheet are consumed here instead of reaching the views underneath.
        navigationSecurityLaneSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "User clicked above bottom sheet but we ignore the click");
            }
        });
    }

    private void initNextButton() {
        securityLaneSelectionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. The choice is saved first, and the controller then leaves
                // the back stack. Cleanup clears the active flag before the sheet hides, so the
                // hide callback does not send the user back to route input. Only then does the
                // summary open.
                saveSecurityTypesSelectedIntoSharedPreferences();
                mapViewController.removeFromBackStackMaybe(SecurityLaneSelectionViewController.this);
                hideSecurityLaneSelectionAndCleanUp();
                proceedToDirectionsSummary();
            }
        });
    }

    private void initRecyclerView() {
        securityTypeRecyclerView.setLayoutManager(new LinearLayoutManager(ll_map_view_navigation.getContext()));

        // getItemViewType returns a layout resource id, and onCreateViewHolder inflates that id
        // directly. For example, an item whose hasImage() is true yields
        // R.layout.ll_security_lane_security_type_imageview_button, and its row is inflated from
        // that layout.
        securityTypeRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new SecurityLaneViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                SecurityLaneViewHolder securityLaneViewHolder = (SecurityLaneViewHolder)holder;
                securityLaneViewHolder.bindData(position);
            }

            @Override
            public int getItemCount() {
                // Reads the field at call time, so once maybeShowSecurityLaneSelection swaps the
                // list, the count follows after notifyDataSetChanged.
                return securityTypesAvailable.size();
            }

            @Override
            public int getItemViewType(int position) {
                if (securityTypesAvailable.get(position).hasImage()) {
                    return R.layout.ll_security_lane_security_type_imageview_button;
                } else {
                    return R.layout.ll_security_lane_security_type_textview_button;
                }
            }
        });
    }

    /**
     * Holder for one security type row; it keeps no state of its own and reads the outer lists on
     * each bind.
     */
    private class SecurityLaneViewHolder extends RecyclerView.ViewHolder {

        public SecurityLaneViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Runs again whenever the row is rebound, so each time it restyles the row from
         * securityTypesSelected and replaces the click listener.
         */
        public void bindData(int position) {
            ImageView imageView = itemView.findViewById(R.id.securityLaneSecurityTypeImageView);
            TextView textView = itemView.findViewById(R.id.securityLaneSecurityTypeTextView);

            final SecurityType securityType = securityTypesAvailable.get(position);

            // Highlight upon initial display
            if (!securityTypesSelected.isEmpty()) {
                // Contained types are styled as selected and all others as unselected. select adds
                // only missing types and unselect removes only present ones, so binding never
                // changes the list; it changes only the styling and the Next button state.
                if (securityTypesSelected.contains(securityType)) {
                    selectSecurityType(itemView, securityType);
                } else {
                    unselectSecurityType(itemView, securityType);
                }
            } else {
                unselectSecurityType(itemView, securityType);
            }

            // Image or Text?
            Integer resourceImageId = SecurityType.SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.get(securityType.getId());
            // Whether an image or text is shown depends on this lookup by type id, not on
            // hasImage(), which only chose the layout.
            if (resourceImageId != null) {
                imageView.setImageResource(resourceImageId);
            } else {
                textView.setText(securityType.getDisplayText());
            }

            // Respond to clicks
            itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's view and type, so a tap flips exactly
                        // that type between selected and unselected.
                        toggleSelectionOfSecurityType(itemView, securityType);
                    }
                }
            );
        }
    }

    private void initControlsForTesting() {
        hiddenViewToMinimizeWindowForTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting STATE_HIDDEN also fires the sheet callback, so this test path behaves
                // like a user swipe and returns to route input.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        hiddenViewToMaximizeWindowForTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        hiddenViewToScrollWindowToBottomForTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityTypeRecyclerView.scrollTo(0, securityTypeRecyclerView.getHeight());
            }
        });
    }

    /**
     * Entry point. It throws IllegalArgumentException from findSecurityCategoryById when the venue
     * has categories but none with this id. The positions are stored first because every later
     * exit path reads them, including the asynchronous API reply.
     */
    void maybeShowSecurityLaneSelection(@NonNull String securityCategoryId,
                                        @NonNull Position startPosition,
                                        @NonNull Position endPosition) throws IllegalArgumentException {
        this.securityCategoryId = securityCategoryId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;

        securityCategoriesInVenue = mapViewController.getVenue().getSecurityCategories();
        // A venue without categories skips the sheet: the available and selected lists are both
        // empty, and the summary receives no security category.
        if (0 == securityCategoriesInVenue.size()) {
            selectedSecurityCategory = null;
            securityTypesAvailable = new ArrayList<>();

            setSecurityTypesSelectedToAllSecurityTypesAvailable();
            proceedToDirectionsSummary();
        } else {
            selectedSecurityCategory = findSecurityCategoryById(securityCategoriesInVenue, securityCategoryId);
            // Copies the category's types, so list operations here never touch the venue's own
            // list.
            securityTypesAvailable = new ArrayList<>(selectedSecurityCategory.getTypes());

            // The stored choice is restored first, and the default step fills in types flagged as
            // default only if nothing usable came back.
            loadSecurityTypesSelectedFromSharedPreferencesMaybe();
            defaultSecurityTypeIfNonePreselected();

            // When the stored bypass preference is true, the summary opens directly with the
            // restored or default choice, and the navigation API is never called.
            if (bypassSecurityLaneSelection()) {
                proceedToDirectionsSummary();
            } else {
                showSecurityLaneSelectionOrProceedToDirectionsSummary();
            }
        }
    }

    private void toggleSelectionOfSecurityType(@NonNull View securityTypeView, @NonNull SecurityType securityType) {
        if (securityTypesSelected.contains(securityType)) {
            unselectSecurityType(securityTypeView, securityType);
        } else {
            selectSecurityType(securityTypeView, securityType);
        }
    }

    private void unselectSecurityType(@NonNull View securityTypeView, @NonNull SecurityType securityType) {
        // The guard makes removing an absent type a no-op, which bindData relies on when it styles
        // an unselected row.
        if (securityTypesSelected.contains(securityType)) {
            securityTypesSelected.remove(securityType);
        }

        setSecurityTypeBackground(securityTypeView, R.drawable.ll_rounded_button_background_gray);
        TextView textView = (TextView)securityTypeView.findViewById(R.id.securityLaneSecurityTypeTextView);
        if (textView != null) {
            // findViewById returns null when the inflated row layout has no such view; in that
            // case only the background changes.
            DefaultTheme.textView(textView, theme, "view.security_lane.security_type_text.unselected");
        }

        // Every selection change re-evaluates Next, so the button stays disabled exactly while the
        // list is empty.
        updateNextButtonEnabledState();
    }

    private void selectSecurityType(@NonNull View securityTypeView, @NonNull SecurityType securityType) {
        // Adds each type at most once, so repeated select calls for the same type, as from
        // rebinding, never create duplicates.
        if (!securityTypesSelected.contains(securityType)) {
            securityTypesSelected.add(securityType);
        }

        setSecurityTypeBackground(securityTypeView, R.drawable.ll_rounded_button_background_bluish_gray);
        TextView textView = (TextView)securityTypeView.findViewById(R.id.securityLaneSecurityTypeTextView);
        if (textView != null) {
            DefaultTheme.textView(textView, theme, "view.security_lane.security_type_text.selected");
        }

        updateNextButtonEnabledState();
    }

    private void updateNextButtonEnabledState() {
        boolean enabled = !securityTypesSelected.isEmpty(); // at least one security type must be selected

        // Reads colors from theme, so setTheme must have run before any row is bound or toggled.
        securityLaneSelectionNextButton.setEnabled(enabled);
        securityLaneSelectionNextButton.setTextColor(theme.getPropertyAsColor(enabled ?
                "view.directions.show.enabled.color.text" : "view.directions.show.disabled.color.text").intValue());
        securityLaneSelectionNextButton.setBackgroundColor(theme.getPropertyAsColor(enabled ?
                "view.directions.show.enabled.color.background" : "view.directions.show.disabled.color.background"));
    }

    private void setSecurityTypeBackground(@NonNull View securityTypeView, int resourceId) {
        securityTypeView.setBackgroundResource(resourceId);
    }

    /**
     * Writes the whole current selection as JSON for this category. Any failure is logged and
     * swallowed, so Next still proceeds.
     */
    void saveSecurityTypesSelectedIntoSharedPreferences() {
        try {
            String securityTypesSelected_json = Configuration.getPreferredSecurityTypesGson().toJson(
                    securityTypesSelected,
                    Configuration.SecurityTypesSelectedDataType); // need to tell GSON the data type to work around type erasure
            dorvoMexSharedPreferences.saveSecurityTypesSelected_json(securityCategoryId, securityTypesSelected_json);
        } catch (Exception e) {
            Logger.warning(TAG, "Could not save Security Types Selected to shared preferences because [" + e + "]");
        }
    }

    void loadSecurityTypesSelectedFromSharedPreferencesMaybe() {
        List<SecurityType> stillInstanceOfInvisibleGsonClass_withPotentiallyAlteredSecurityTypeStrings = null;
        try {
            String securityTypesSelected_json = dorvoMexSharedPreferences.loadSecurityTypesSelected_json(securityCategoryId);
            // A missing entry yields an empty list. A read or parse error is logged and also
            // yields an empty list, so the caller always gets a list and the defaults can take
            // over.
            stillInstanceOfInvisibleGsonClass_withPotentiallyAlteredSecurityTypeStrings = (null == securityTypesSelected_json) ? new ArrayList<>() :
                            Configuration.getPreferredSecurityTypesGson().fromJson(
                                    securityTypesSelected_json,
                                    Configuration.SecurityTypesSelectedDataType); // need to tell GSON the data type to work around type erasure
        } catch (Exception e) {
            Logger.warning(TAG, "Could not read Security Types Selected from shared preferences because [" + e + "]");
            stillInstanceOfInvisibleGsonClass_withPotentiallyAlteredSecurityTypeStrings = new ArrayList<>();
        }

        // Change to SecurityType stored in SecurityCategory details retrieved from venue profile so as
        // to avoid a duplicate SecurityType being added.
        //
        // By changing to SecurityType object in Securitycategory, we can add and remove from
        // list.
        List<SecurityType> stillInstanceOfInvisibleGsonClass = stillInstanceOfInvisibleGsonClass_withPotentiallyAlteredSecurityTypeStrings;
        securityTypesSelected = changeToExistingSecurityTypeObjects(stillInstanceOfInvisibleGsonClass);
    }

    /**
     * Maps each stored type to the venue instance with the same id, keeping stored order and
     * dropping ids the category no longer offers. For example, stored [A, C] against available [A,
     * B] gives [A]. A stored id that appears twice yields the venue instance twice.
     */
    private List<SecurityType> changeToExistingSecurityTypeObjects(List<SecurityType> stillInstanceOfInvisibleGsonClass) {
        List<SecurityType> returnList = new ArrayList<>();
        for (SecurityType securityTypeFromGSON : stillInstanceOfInvisibleGsonClass) {
            for (SecurityType securityTypeFromVenueProfile : securityTypesAvailable) {
                if (securityTypeFromGSON.getId().equals(securityTypeFromVenueProfile.getId())) {
                    returnList.add(securityTypeFromVenueProfile);
                }
            }
        }
        return returnList;
    }

    void setSecurityTypesSelectedToAllSecurityTypesAvailable() {
        securityTypesSelected = new ArrayList<>(securityTypesAvailable);
    }

    void defaultSecurityTypeIfNonePreselected() {
        // Defaults apply only to an empty choice. With types X (default) and Y and nothing
        // restored, the choice becomes [X]; if no type is flagged default, it stays empty and Next
        // starts disabled.
        if (securityTypesSelected.isEmpty()) {
            for (SecurityType securityType : securityTypesAvailable) {
                if (securityType.getIsDefault()) {
                    securityTypesSelected.add(securityType);
                }
            }
        }
    }

    /**
     * Returns the first venue category whose id equals the requested one; there is no fallback, so
     * an unknown id always ends in the exception.
     */
    private SecurityCategory findSecurityCategoryById(List<SecurityCategory> securityCategoriesInVenue, String securityCategoryId) throws IllegalArgumentException {
        for (SecurityCategory securityCategory : securityCategoriesInVenue) {
            if (securityCategory.getId().equals(securityCategoryId)) {
                return securityCategory;
            }
        }
        throw new IllegalArgumentException("Did not find a SecurityCategory with id |" + securityCategoryId + "|");
    }

    private void showSecurityLaneSelectionOrProceedToDirectionsSummary() {
        // Asks the API only about the chosen category, for the route between the stored positions.
        // The sheet is shown only if the reply names a venue category; otherwise the summary opens
        // with the current choice.
        NavigationApiController.getNavigationSecurityCategoryIfExistsForFastestRoute(
                mapViewController.getVenue(),
                mapViewController.mapView(),
                startPosition, endPosition,
                Arrays.asList(selectedSecurityCategory)).subscribe(
                new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows an alert; the sheet stays hidden and the summary
                        // does not open.
                        handleNavigationApiError(e);
                    }

                    @Override
                    public void onNext(String navigationApiResponseSecurityCategoryPointersArrayJson) {
                        // The reply is resolved against the venue categories read in
                        // maybeShowSecurityLaneSelection.
                        List<SecurityCategory> navigationSecurityCategories = marshalSecurityCategories(navigationApiResponseSecurityCategoryPointersArrayJson, securityCategoriesInVenue);
                        if (!navigationSecurityCategories.isEmpty()) {
                            showSecurityLaneSelection();
                        } else {
                            proceedToDirectionsSummary();
                        }
                    }
                });
    }

    /**
     * Keeps the venue's security categories, and within them the security types, that also appear
     * in the navigation API response.
     *
     * @return A List<SecurityCategory> of the venue's categories found in the response, each trimmed to the matching types.
     */
    private static List<SecurityCategory> marshalSecurityCategories(@NonNull String navigationApiResponseSecurityCategoryPointersArrayJson,
                                                                    @NonNull List<SecurityCategory> securityCategoriesInVenue) {
        SecurityCategoryPointerArray securityCategoryPointerArray = marshalSecurityCategoryPointerArray(navigationApiResponseSecurityCategoryPointersArrayJson, securityCategoriesInVenue);

        List<SecurityCategory> returnList = new ArrayList<>();
        // Iterating the venue list keeps venue order in the result. For example, venues [P, Q]
        // with a reply naming only Q yield [Q], trimmed to the types the reply lists for Q;
        // categories absent from the reply are left out.
        for (SecurityCategory securityCategory : securityCategoriesInVenue) {
            if (securityCategoryInArray(securityCategory.getId(), securityCategoryPointerArray)) {

                List<SecurityType> securityTypes = new ArrayList<>();
                for (SecurityType securityType : securityCategory.getTypes()) {
                    if (securityTypeInArray(securityCategory, securityType, securityCategoryPointerArray)) {
                        securityTypes.add(securityType);
                    }
                }

                // A new object is built so that the venue's category keeps its full type list.
                SecurityCategory trimmedSecurityCategory = new SecurityCategory();
                trimmedSecurityCategory.setId(securityCategory.getId());
                trimmedSecurityCategory.setTypes(securityTypes);
                returnList.add(trimmedSecurityCategory);
            }
        }

        return returnList;
    }

    private static SecurityCategoryPointerArray marshalSecurityCategoryPointerArray(@NonNull String navigationApiResponseSecurityCategoryPointersArrayJson,
                                                        @NonNull List<SecurityCategory> securityCategoryList) {
        // The deserializer receives the venue categories, so the reply is parsed against that
        // list. A fresh Gson with this adapter registered for the pointer array type is built on
        // every call.
        SecurityCategoryPointerArray.SecurityCategoryPointerArrayDeserializer securityCategoryPointerArrayDeserializer =
                new SecurityCategoryPointerArray.SecurityCategoryPointerArrayDeserializer(securityCategoryList);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SecurityCategoryPointerArray.class, securityCategoryPointerArrayDeserializer);
        return gsonBuilder.create().fromJson(navigationApiResponseSecurityCategoryPointersArrayJson, SecurityCategoryPointerArray.class);
    }

    private static boolean securityTypeInArray(@NonNull SecurityCategory securityCategory,
                                               @NonNull SecurityType securityType,
                                               @NonNull SecurityCategoryPointerArray securityCategoryPointerArray) {
        // This is reached only for categories already found by securityCategoryInArray, so the
        // lookup returns a category and getTypes is called on a non-null value.
        SecurityCategory returnedSecurityCategory = querySecurityCategoryInArray(securityCategory.getId(), securityCategoryPointerArray);
        SecurityType querySecurityType = querySecurityTypeInArray(securityType.getId(), returnedSecurityCategory.getTypes());

        return querySecurityType != null;
    }

    /**
     * Linear search by id; it returns null when no type matches, which securityTypeInArray turns
     * into false.
     */
    private static SecurityType querySecurityTypeInArray(@NonNull String securityTypeId, @NonNull List<SecurityType> securityTypes) {
        for (SecurityType securityType : securityTypes) {
            if (securityType.getId().equals(securityTypeId)) {
                return securityType;
            }
        }
        return null;
    }

    private static SecurityCategory querySecurityCategoryInArray(@NonNull String securityCategoryId, @NonNull SecurityCategoryPointerArray securityCategoryPointerArray) {
        // Same linear search over the parsed reply; null means the reply does not name that
        // category.
        for (SecurityCategory securityCategory : securityCategoryPointerArray.getSecurityCategories()) {
            if (securityCategory.getId().equals(securityCategoryId)) {
                return securityCategory;
            }
        }
        return null;
    }

    private static boolean securityCategoryInArray(@NonNull String securityCategoryId, @NonNull SecurityCategoryPointerArray securityCategoryPointerArray) {
        return null != querySecurityCategoryInArray(securityCategoryId, securityCategoryPointerArray);
    }

    private void proceedToDirectionsSummary() {
        // The input screen is hidden before the summary opens on every path that reaches here,
        // including the bypass and no-category cases.
        mapViewController.getNavigationInputViewController().hideNavigationInputScreen();

        List<SecurityCategory> securityCategories = new ArrayList<>();
        // Builds a fresh category holding a copy of the current choice, so later toggles here do
        // not change what the summary received. With no selected category, the summary gets an
        // empty list.
        if (null != selectedSecurityCategory) {
            SecurityCategory securityCategory = new SecurityCategory();
            securityCategory.setId(selectedSecurityCategory.getId());
            securityCategory.setTypes(new ArrayList<>(securityTypesSelected));
            securityCategories.add(securityCategory);
        }

        mapViewController.getDirectionsSummaryViewController().showDirectionsSummary(startPosition, endPosition, securityCategories);
    }

    private void returnToNavigationInputScreen() {
        // Clears the active flag and hides the sheet first, then refills the input screen with the
        // stored origin and destination before showing it.
        hideSecurityLaneSelectionAndCleanUp();

        mapViewController.getNavigationInputViewController().setDefaultOrigin(startPosition);
        mapViewController.getNavigationInputViewController().setDefaultDestination(endPosition);

        mapViewController.getNavigationInputViewController().showNavigationInput(false);
    }

    private void showSecurityLaneSelection() {
        // The flag is set before registering, so a back press that arrives as soon as the item is
        // on the back stack is consumed.
        setSecurityLaneSelectionActive(true);
        mapViewController.addToBackStackMaybe(this);

        // Rebinding picks up the new available list and restyles every row from
        // securityTypesSelected.
        securityTypeRecyclerView.getAdapter().notifyDataSetChanged();

        showSecurityLaneSelectionLayout(); // this makes the UI visible
    }

    private void hideSecurityLaneSelectionAndCleanUp() {
        setSecurityLaneSelectionActive(false);
        hideSecurityLaneSelectionLayout();
    }

    private boolean getSecurityLaneSelectionActive() {
        return securityLaneSelectionActive;
    }

    private void setSecurityLaneSelectionActive(boolean active) {
        this.securityLaneSelectionActive = active;
    }

    private void showSecurityLaneSelectionLayout() {
        navigationSecurityLaneSelection.setVisibility(View.VISIBLE);

        // expand the bottom sheet after a short delay
        long delayMilliseconds = 300L;
        // A Handler built without a looper binds to the calling thread's Looper, normally the UI
        // thread. The sheet expands 300 ms after the container becomes visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, delayMilliseconds);
    }

    private void hideSecurityLaneSelectionLayout() {
        // Hiding the sheet fires the callback set in initBottomSheet; the only caller clears the
        // active flag beforehand, so that callback does not trigger a return to input.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        navigationSecurityLaneSelection.setVisibility(View.GONE);
    }

    private void handleNavigationApiError(Throwable e) {
        String title = mapViewController.getResources().getString(R.string.ll_directions_unavailable_title);
        // The throwable is passed as a format argument of the message string.
        String message = mapViewController.getResources().getString(R.string.ll_directions_unavailable_message, e);

        mapViewController.showAlertDialogBox(title, message);
    }

    /**
     * Returns the stored security lane bypass shared preference if it exists, otherwise false.
     * Falls back to false if the stored value cannot be loaded.
     */
    private boolean bypassSecurityLaneSelection() {
        mapViewController.getPreferWheelchairAccessibleNavigation();
        boolean bypass = false;

        // Only an existing key is read. A load that throws IllegalArgumentException is logged, and
        // the default of false stands.
        if (dorvoMexSharedPreferences.sharedPreferenceForKeyExists(R.string.ll_shared_preferences_key_security_lane_bypass)) {
            try {
                bypass = dorvoMexSharedPreferences.loadBooleanSharedPreference(R.string.ll_shared_preferences_key_security_lane_bypass);
            } catch (IllegalArgumentException e) {
                Logger.warning(TAG, "Could not load security lane bypass shared preference because [" + e + "] so reverting to [false]");
            }
        }

        return bypass;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the sheet is active; otherwise it returns false so
        // the map controller can handle it.
        if (getSecurityLaneSelectionActive()) {
            returnToNavigationInputScreen();
            return true;
        }
        return false;
    }

    public void close() {
        // Detaching the adapter means the list no longer calls into this controller's item lists.
        securityTypeRecyclerView.setAdapter(null);
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        // Applies at once, so a later setTheme call restyles the header texts and the Next font.
        // Row styles and Next colors pick up the theme on the next bind or selection change.
        theme();
    }

    private void theme() {
        DefaultTheme.textView(securityLaneSelectionHeaderInfoTextView, theme, "view.security_lane.info");
        DefaultTheme.textView(securityLaneSelectionHeaderInstructionTextView, theme, "view.security_lane.instruction");
        securityLaneSelectionNextButton.setTextSize(theme.getPropertyAsFloat("view.directions.show.font.size"));
        securityLaneSelectionNextButton.setTypeface(theme.getPropertyAsTypeface("view.directions.show.font.name"));
        securityLaneSelectionNextButton.invalidate();
    }
}

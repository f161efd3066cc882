/*
 * Builds and fills the row of up to three action buttons in a POI popup. shouldShow runs
 * prepareToUpdate, which installs the built-in providers and asks every provider for definitions
 * in a fixed order. It merges them into allButtonDefinitions and queues the layout views to show
 * in visibleButtonInventory. update then pulls views from that queue and gives each one the text,
 * icon and tap handler of one definition. The check-in provider answers through a callback, which
 * appends its definition and reruns the layout and fill steps. The steps share state through
 * fields, so shouldShow must run for a POI before update.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POICheckin;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;
import com.dorvomex.sdk.maps.view.MapView;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * Uses poiContentItemView, poiViewController, theme and show() from POIContentItemViewController.
 */
class POIExtraButtonsViewController extends POIContentItemViewController {
    private static final String TAG = "POIExtraButtonsViewController";

    /**
     * Keys read from a POI's additional attributes: "menu" holds the URL opened by the menu
     * button, "shop" holds the URL opened by the shop button, and "shop-name" overrides the shop
     * button's label.
     */
    private final static String ADDITIONAL_ATTRIBUTE_KEY_MENU = "menu";
    private final static String ADDITIONAL_ATTRIBUTE_KEY_SHOP = "shop";
    private final static String ADDITIONAL_ATTRIBUTE_KEY_SHOP_NAME = "shop-name";
    private final static String ADDITIONAL_ATTRIBUTE_KEY_CHECKIN = "checkin";

    /**
     * The singular view spans the whole row for one button; the three "of 3" views are used when
     * there are two or three buttons.
     */
    private final ViewGroup poiExtraButtonsLayout;
    private final View poiExtraButtonSingularLayout;
    private final View poiExtraButtonMultiple1Of3Layout;
    private final View poiExtraButtonMultiple2Of3Layout;
    private final View poiExtraButtonMultiple3Of3Layout;

    /**
     * Shown in a slot's image view while a remote icon loads and when it fails to load.
     */
    private final Drawable placeholder;

    POIExtraButtonsViewController(ViewGroup poiContentItemView, POIViewController poiController) {
        super(poiContentItemView, poiController);

        // Loaded once per controller and reused for every remote image request.
        placeholder = ContextCompat.getDrawable(poiContentItemView.getContext(), R.drawable.ll_poi_view_extra_button_placeholder_24dp);

        poiExtraButtonsLayout = poiContentItemView.findViewById(R.id.poiExtraButtonsLayout);
        poiExtraButtonSingularLayout = poiExtraButtonsLayout.findViewById(R.id.poiExtraButtonSingularLayout);
        poiExtraButtonMultiple1Of3Layout = poiExtraButtonsLayout.findViewById(R.id.poiExtraButtonMultiple1Of3Layout);
        poiExtraButtonMultiple2Of3Layout = poiExtraButtonsLayout.findViewById(R.id.poiExtraButtonMultiple2Of3Layout);
        poiExtraButtonMultiple3Of3Layout = poiExtraButtonsLayout.findViewById(R.id.poiExtraButtonMultiple3Of3Layout);

        // This list's only use is to hide every slot before each new layout is chosen.
        allButtons.add(poiExtraButtonSingularLayout);
        allButtons.add(poiExtraButtonMultiple1Of3Layout);
        allButtons.add(poiExtraButtonMultiple2Of3Layout);
        allButtons.add(poiExtraButtonMultiple3Of3Layout);
    }

    @Override
    protected void theme() {
        // Theming is applied to each button after it comes out of inventory
    }

    /**
     * Runs the whole prepare step, so calling this refreshes the cached definition lists that
     * update later reads. More than three definitions makes configureAllVisibleButtonsList throw;
     * catching it here hides the section instead of crashing. The check-in button is not counted
     * at this point, because its definition arrives later through a callback.
     */
    @Override
    boolean shouldShow(Venue venue, POI poi) {
        boolean shouldShow = false;
        try {
            prepareToUpdate(venue, poi);
            shouldShow = ( 0 != allButtonDefinitions.size() );
        } catch (IllegalStateException illegalStateException) {
            Logger.error(TAG, "Hiding all extra buttons because [" + illegalStateException + "]");
        }
        return shouldShow;
    }

    /**
     * A null handler means no customer buttons are added, because initExtraButtonProvider installs
     * no default.
     */
    void setExtraButtonsForPoiPopupHandler(MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler) {
        this.extraButtonsProvider = extraButtonsForPoiPopupHandler;
    }

    void setOnExtraButtonForPoiPopupClickedListener(MapView.OnExtraButtonForPoiPopupClickedListener onExtraButtonForPoiPopupClickedListener) {
        this.onExtraButtonClickedListener = onExtraButtonForPoiPopupClickedListener;
    }

    /**
     * If this is left or set to null, initMenuButtonProvider installs the built-in menu handler on
     * the next prepare, and that handler stays until replaced.
     */
    void setMenuButtonProvider(MapView.MenuButtonHandler menuButtonProvider) {
        this.menuButtonProvider = menuButtonProvider;
    }

    void setOnMenuButtonClickedListener(MapView.OnMenuButtonClickedListener onMenuButtonClickedListener) {
        this.onMenuButtonClickedListener = onMenuButtonClickedListener;
    }

    /**
     * Order matters: providers are set up first, then asked for definitions, then the visible
     * slots are chosen from the merged count. Throws IllegalStateException when the merged count
     * is above three.
     */
    private void prepareToUpdate(Venue venue, POI poi) throws IllegalStateException {
        initExtraButtonProvider();
        initMenuButtonProvider();
        initShopButtonProvider();
        initGrabButtonProvider();
        initMeetingReservationButtonProvider();
        // A new check-in provider object is made on every prepare. Its eligibility callback
        // compares itself with this field, so answers for an earlier POI are dropped.
        initPOICheckinButtonProvider(poi);

        mergeButtonDefinitions(venue, poi);
        configureAllVisibleButtonsList();
    }

    /**
     * Each provider is asked once per prepare, and its list is kept in a field for update.
     * Definitions are merged as customer, menu, shop, meeting reservation, then ordering, which is
     * the same order update fills the slots, so this order sets which slot each button gets.
     */
    private void mergeButtonDefinitions(Venue venue, POI poi) {
        extraButtonDefinitions = (null == extraButtonsProvider ? null : extraButtonsProvider.extraButtonsForPoiPopup(poi));
        menuButtonDefinitions = (null == menuButtonProvider ? null : menuButtonProvider.menuButton(poi));
        shopButtonDefinitions = (null == shopButtonProvider ? null : shopButtonProvider.buttonsForPoiPopup(venue, poi));
        meetingReservationButtonDefinitions = (null == meetingReservationButtonProvider ? null : meetingReservationButtonProvider.buttonsForPoiPopup(venue, poi));
        grabButtonDefinitions = (null == grabButtonProvider ? null : grabButtonProvider.buttonsForPoiPopup(venue, poi));
        // Cleared before adding so definitions from the previously shown POI do not inflate the
        // count.
        allButtonDefinitions.clear();

        // Add the customer's buttons if there are any
        if (null != extraButtonDefinitions) {
            allButtonDefinitions.addAll(extraButtonDefinitions);
        }

        // Add the menu button if there is a menu
        if (null != menuButtonDefinitions) {
            allButtonDefinitions.addAll(menuButtonDefinitions);
        }

        // Add the shop button if there is a shop
        if (null != shopButtonDefinitions) {
            allButtonDefinitions.addAll(shopButtonDefinitions);
        }

        // Add the meeting reservation button if the POI is a reservable meeting room
        if (null != meetingReservationButtonDefinitions) {
            allButtonDefinitions.addAll(meetingReservationButtonDefinitions);
        }

        // Add the Grab button if ordering is available
        if (null != grabButtonDefinitions) {
            allButtonDefinitions.addAll(grabButtonDefinitions);
        }

        // The check-in provider adds its button once eligibility is known. It is asked last, so
        // an answer given at once is added to this POI's definitions instead of being cleared.
        if (null != poiCheckinButtonProvider) {
            // The return value is ignored on purpose. This provider always returns null and
            // appends its button from the eligibility callback.
            poiCheckinButtonProvider.buttonsForPoiPopup(venue, poi);
        }
    }

    /**
     * Fills the slots queued by configureAllVisibleButtonsList, using the lists cached by the last
     * prepare. Each step pulls one view per definition. For example, one customer button plus a
     * menu button gives a count of two, so two slots are queued: the customer button gets the
     * 1-of-3 view and the menu button gets the 2-of-3 view.
     */
    @Override
    void update(Venue venue, POI poi) {
        // Customer-defined buttons are populated first
        populateVisibleButtonsWithExtraButtonContent(poi);

        populateVisibleButtonsWithMenuButtonContent(poi);
        populateVisibleButtonsWithButtonContent(venue, poi, shopButtonDefinitions);
        populateVisibleButtonsWithButtonContent(venue, poi, meetingReservationButtonDefinitions);
        populateVisibleButtonsWithButtonContent(venue, poi, grabButtonDefinitions);
    }

    /**
     * With zero definitions nothing is queued and every slot stays hidden. With four or more, the
     * throw comes after all slots have already been hidden.
     */
    private void configureAllVisibleButtonsList() throws IllegalStateException {
        // Hide all the buttons before showing the subset necessary below
        for (View button : allButtons) {
            button.setVisibility(View.GONE);
        }

        // Populate a Queue (FIFO) with references to the views that will need to be showed & populated
        visibleButtonInventory.clear();
        // When called from the check-in callback, this count already includes the check-in
        // definition.
        int buttonCount = allButtonDefinitions.size();
        if (0 == buttonCount) {
            // (The caller may call the PoiPopup view to hide its buttons' portion)
        } else if (1 == buttonCount) {
            configureAllVisibleButtonsForSingleButton();
        } else if ((2 == buttonCount) || (3 == buttonCount)) {
            configureAllVisibleButtonsForMultipleButtons(allButtonDefinitions.size());
        } else {
            throw new IllegalStateException("Expected 0-3 extra buttons but there are [" + allButtonDefinitions + "]");
        }
        // Only the queued slots are made visible, so visibility and the later fill always cover
        // the same views.
        for (View button : visibleButtonInventory) {
            button.setVisibility(View.VISIBLE);
        }
    }

    private void configureAllVisibleButtonsForSingleButton() {
        // 1 button uses the entire row
        visibleButtonInventory.add(poiExtraButtonSingularLayout);
    }

    /**
     * The caller only passes 2 or 3, and those pick the first two or all three of the "of 3"
     * views. Any other value queues nothing and only logs.
     */
    private void configureAllVisibleButtonsForMultipleButtons(int buttonCount) {
        if ((2 == buttonCount) || (3 == buttonCount)) {
            visibleButtonInventory.add(poiExtraButtonMultiple1Of3Layout);
            visibleButtonInventory.add(poiExtraButtonMultiple2Of3Layout);
            if (3 == buttonCount) {
                visibleButtonInventory.add(poiExtraButtonMultiple3Of3Layout);
            }
        } else {
            Logger.error(TAG, "Expected multiple button count to be 2 or 3 but got [" + allButtonDefinitions + "]");
        }
    }

    /**
     * Either all customer buttons are filled or none are. Each one gets a remote image from its
     * url and the customer's tap listener.
     */
    private void populateVisibleButtonsWithExtraButtonContent(POI poi) {
        if (null == extraButtonDefinitions) {
            return;
        }

        // Guard against the customer having defined more extra buttons than this can currently handle
        if (visibleButtonInventory.size() < extraButtonDefinitions.size()) {
            Logger.error(TAG, "Can't populate extra button content because there aren't enough visible buttons");
            return;
        }

        for (MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition extraButtonDefinition : extraButtonDefinitions) {
            View button = pullAButtonFromInventory();
            populateButtonTextView(button, extraButtonDefinition.text);
            populateButtonImageView(button, extraButtonDefinition.url);
            populateExtraButtonOnClickListener(button, poi, extraButtonDefinition);
        }
    }

    private void populateVisibleButtonsWithMenuButtonContent(POI poi) {
        if (null == menuButtonDefinitions) {
            return;
        }

        // Guard against the customer having defined more extra buttons than this can currently handle
        if (visibleButtonInventory.size() < menuButtonDefinitions.size()) {
            Logger.error(TAG, "Can't populate menu button content because there aren't enough visible buttons");
        }

        for (MapView.MenuButtonHandler.MenuButtonDefinition menuButtonDefinition : menuButtonDefinitions) {
            View button = pullAButtonFromInventory();
            populateButtonTextView(button, menuButtonDefinition.text);
            // The bundled menu icon is used when the definition asks for it or has no url. For
            // example, useDefaultImage false with an empty url still gets the bundled icon.
            if (menuButtonDefinition.useDefaultImage || StringUtilities.nullOrEmptyString(menuButtonDefinition.url)) {
                populateButtonImageView(button, R.drawable.poi_icon_menu);
            } else {
                populateButtonImageView(button, menuButtonDefinition.url);
            }
            populateMenuButtonOnClickListener(button, poi, menuButtonDefinition);
        }
    }

    /**
     * Shared fill step for the built-in providers, whose icons are bundled drawable resources.
     * Called once per list, and a null list adds nothing.
     */
    private void populateVisibleButtonsWithButtonContent(Venue venue, POI poi, List<ButtonsForPoiPopupProvider.ButtonDefinition> buttonDefinitions) {
        if (null == buttonDefinitions) {
            return;
        }

        // Guard against the customer having defined more extra buttons than this can currently handle
        if (visibleButtonInventory.size() < buttonDefinitions.size()) {
            Logger.error(TAG, "Can't populate button content because there aren't enough visible buttons");
        }

        for (ButtonsForPoiPopupProvider.ButtonDefinition buttonDefinition : buttonDefinitions) {
            View button = pullAButtonFromInventory();
            populateButtonTextView(button, buttonDefinition.text);
            populateButtonImageView(button, buttonDefinition.resourceId);
            populateButtonOnClickListener(button, venue, poi, buttonDefinition);
        }
    }

    /**
     * Queue.remove throws NoSuchElementException on an empty queue, so callers must not pull more
     * views than were queued for the current count.
     */
    private View pullAButtonFromInventory() {
        return visibleButtonInventory.remove();
    }

    /**
     * The theme is applied on each fill, because theme() does nothing for this controller.
     */
    private void populateButtonTextView(View button, String text) {
        TextView buttonTextView = getExtraButtonTextView(button);
        buttonTextView.setText(text);

        DefaultTheme.textView(buttonTextView, theme, "view.poi.button");
    }

    /**
     * Clears the tint and background because the same slot may have shown a theme-tinted resource
     * icon before, which would otherwise colour the remote image.
     */
    private void populateButtonImageView(View button, String url) {
        ImageView buttonImageView = getExtraButtonImageView(button);
        buttonImageView.setImageTintList(null);
        buttonImageView.setBackgroundColor(Color.TRANSPARENT);

        // Load the remote image, showing the placeholder while loading or on error
        Glide.with(button.getContext())
                .load(url)
                .apply(RequestOptions.placeholderOf(placeholder))
                .apply(RequestOptions.errorOf(placeholder))
                .apply(RequestOptions.fitCenterTransform())
                .into(buttonImageView);
    }

    /**
     * Tint and background come from the theme, so resource icons match the popup's colours.
     */
    private void populateButtonImageView(View button, int resourceId) {
        ImageView buttonImageView = getExtraButtonImageView(button);

        buttonImageView.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.poi.button.color.tint")));
        buttonImageView.setBackgroundColor(theme.getPropertyAsColor("view.poi.button.color.background"));

        // Clear all previous remote images like the placeholder
        Glide.with(button.getContext()).clear(buttonImageView);
        buttonImageView.setImageResource(resourceId);
    }

    /**
     * Every slot layout must contain a child with this id; the text and image lookups are the same
     * for all four slots.
     */
    private TextView getExtraButtonTextView(View button) {
        return button.findViewById(R.id.poiExtraButtonTextView);
    }

    private ImageView getExtraButtonImageView(View button) {
        return button.findViewById(R.id.poiExtraButtonImageView);
    }

    /**
     * The listener captures this POI and definition. When no customer click listener is set, a tap
     * neither records a user action nor does anything else. The venue id comes from the map
     * controller's current venue.
     */
    private void populateExtraButtonOnClickListener(View button, POI poi, MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition extraButtonDefinition) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onExtraButtonClickedListener) {
                    Session.submitUserAction("poiButtonTapped", new String[]{
                            "venueId", poiViewController.getMapViewController().getVenue().getId(),
                            "poiId", poi.getId(),
                            "title", extraButtonDefinition.text
                    });
                    onExtraButtonClickedListener.onExtraButtonForPoiPopupClicked(poi, extraButtonDefinition);
                }
            }
        });
    }

    /**
     * The tap is recorded and forwarded only when a menu click listener exists.
     * initMenuButtonProvider supplies a default listener when none was set.
     */
    private void populateMenuButtonOnClickListener(View button, POI poi, MapView.MenuButtonHandler.MenuButtonDefinition menuButtonDefinition) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onMenuButtonClickedListener) {
                    Session.submitUserAction("poiMenuTapped", new String[]{
                            "venueId", poiViewController.getMapViewController().getVenue().getId(),
                            "poiId", poi.getId()
                    });
                    onMenuButtonClickedListener.onMenuButtonClicked(poi, menuButtonDefinition);
                }
            }
        });
    }

    /**
     * Each built-in definition carries its own listener, so the tap is routed through that and not
     * through a controller field. The venue id is lowercased with Locale.ROOT, so the result does
     * not depend on the device language.
     */
    private void populateButtonOnClickListener(View button, Venue venue, POI poi, ButtonsForPoiPopupProvider.ButtonDefinition buttonDefinition) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != buttonDefinition.onButtonClickedListener) {
                    Session.submitUserAction("poiButtonTapped", new String[]{
                            "venueId", venue.getId().toLowerCase(Locale.ROOT),
                            "poiId", poi.getId(),
                            "title", buttonDefinition.text
                    });
                    buttonDefinition.onButtonClickedListener.onButtonForPoiPopupClicked(venue, poi, buttonDefinition);
                }
            }
        });
    }

    /**
     * Provider, tap listener and last fetched list for customer buttons; the list is refreshed on
     * every prepare.
     */
    private MapView.ExtraButtonsForPoiPopupHandler extraButtonsProvider;
    private MapView.OnExtraButtonForPoiPopupClickedListener onExtraButtonClickedListener;
    private List<MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition> extraButtonDefinitions;

    /**
     * Provider, tap listener and last fetched list for the menu button.
     */
    private MapView.MenuButtonHandler menuButtonProvider;
    private MapView.OnMenuButtonClickedListener onMenuButtonClickedListener;
    private List<MapView.MenuButtonHandler.MenuButtonDefinition> menuButtonDefinitions;

    /**
     * The shop, meeting reservation and ordering providers are recreated on every prepare; their
     * lists hold the last answer for the current POI.
     */
    private ButtonsForPoiPopupProvider shopButtonProvider;
    private List<ButtonsForPoiPopupProvider.ButtonDefinition> shopButtonDefinitions;

    private ButtonsForPoiPopupProvider meetingReservationButtonProvider;
    private List<ButtonsForPoiPopupProvider.ButtonDefinition> meetingReservationButtonDefinitions;

    private ButtonsForPoiPopupProvider grabButtonProvider;
    private List<ButtonsForPoiPopupProvider.ButtonDefinition> grabButtonDefinitions;

    /**
     * The check-in list is set only from the eligibility callback, not by mergeButtonDefinitions.
     */
    private ButtonsForPoiPopupProvider poiCheckinButtonProvider;
    private List<ButtonsForPoiPopupProvider.ButtonDefinition> poiCheckinButtonDefinitions;
    /**
     * The check-in button's tap calls onClick(null) on this listener, so it has to be set before
     * such a tap.
     */
    public View.OnClickListener poiCheckinButtonOnClickListener;

    /**
     * Holds mixed definition types, so it is typed as Object. It is read only for its size and for
     * error messages.
     */
    private final List<Object> allButtonDefinitions = new ArrayList<>();

    private final List<View> allButtons = new ArrayList<>();
    /**
     * Filled in slot order by the layout step and drained front first by the fill steps.
     */
    private final Queue<View> visibleButtonInventory = new LinkedList<>();

    private void initExtraButtonProvider() {
        // Intentionally empty; kept for symmetry with the other button providers
    }

    /**
     * Defaults are installed only when nothing is set, so handlers the customer set win. A menu
     * button appears only when the POI's "menu" attribute is not null or empty.
     */
    private void initMenuButtonProvider() {
        if (null == menuButtonProvider) {
            menuButtonProvider = new MapView.MenuButtonHandler() {
                @Override
                public List<MenuButtonDefinition> menuButton(POI poi) {
                    // Return the menu button only if there is a menu
                    if (!StringUtilities.nullOrEmptyString(poi.getPOIAdditionalAttributeAsStringIfExists(ADDITIONAL_ATTRIBUTE_KEY_MENU))) {
                        // The label comes from the map controller's application context.
                        String localizedMenuLabel = poiViewController.getMapViewController().getApplicationContext().getString(R.string.ll_poi_menu);
                        return Collections.singletonList(new MenuButtonDefinition(localizedMenuLabel));
                    } else {
                        return null;
                    }
                }
            };
        }

        if (null == onMenuButtonClickedListener) {
            onMenuButtonClickedListener = new MapView.OnMenuButtonClickedListener() {
                @Override
                public void onMenuButtonClicked(POI poi, MapView.MenuButtonHandler.MenuButtonDefinition menuButtonDefinition) {
                    // The URL is read again at tap time, so the intent uses the POI's current
                    // attribute value.
                    String menuUrl = poi.getPOIAdditionalAttributeAsStringIfExists(ADDITIONAL_ATTRIBUTE_KEY_MENU);
                    if (!StringUtilities.nullOrEmptyString(menuUrl)) {
                        Intent openMenuIntent = new Intent(Intent.ACTION_VIEW);
                        openMenuIntent.setData(Uri.parse(menuUrl));
                        // Both failures are logged and the tap is dropped: no Activity was
                        // supplied to the SDK, or no installed app handles the URI.
                        try {
                            poiViewController.getMapViewController().getActivity().startActivity(openMenuIntent);
                        } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
                            Logger.warning(TAG, "Could not handle menu button tap on |" + menuButtonDefinition.text + "| with url |" + menuUrl + "| because customer did not supply Activity");
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            Logger.warning(TAG, "Could not handle menu button tap on |" + menuButtonDefinition.text + "| with url |" + menuUrl + "| because no app can open it");
                        }
                    }
                }
            };
        }
    }

    /**
     * Recreated on every prepare. It returns one shop button when the "shop" attribute is not null
     * or empty, and null otherwise.
     */
    private void initShopButtonProvider() {
        shopButtonProvider = new ButtonsForPoiPopupProvider() {
            @Override
            public List<ButtonDefinition> buttonsForPoiPopup(Venue venue, POI poi) {
                // Return a shop button only if there is a shop
                if (!StringUtilities.nullOrEmptyString(poi.getPOIAdditionalAttributeAsStringIfExists(ADDITIONAL_ATTRIBUTE_KEY_SHOP))) {
                    String shopButtonText = poi.getPOIAdditionalAttributeAsStringIfExists(ADDITIONAL_ATTRIBUTE_KEY_SHOP_NAME);
                    if (StringUtilities.nullOrEmptyString(shopButtonText)) {
                        // Fallback label when "shop-name" is missing or empty. For example, a
                        // venue label of "Central" is inserted into the ll_shop_at string as
                        // "CENTRAL".
                        shopButtonText = poiContentItemView.getContext().getResources().getString(R.string.ll_shop_at, venue.getLabel().toUpperCase());
                    }
                    return Collections.singletonList(new ButtonDefinition(shopButtonText, R.drawable.poi_icon_shop, new OnButtonForPoiPopupClickedListener() {
                        @Override
                        public void onButtonForPoiPopupClicked(Venue venue, POI poi, ButtonDefinition shopButtonDefinition) {
                            // The shop URL is read again at tap time from the same POI attribute
                            // that made the button appear.
                            String shopUrl = poi.getPOIAdditionalAttributeAsStringIfExists(ADDITIONAL_ATTRIBUTE_KEY_SHOP);
                            Intent openShopIntent = new Intent(Intent.ACTION_VIEW);
                            openShopIntent.setData(Uri.parse(shopUrl));
                            try {
                                poiViewController.getMapViewController().getActivity().startActivity(openShopIntent);
                            } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
                                Logger.warning(TAG, "Could not handle shop button tap with url |" + shopUrl + "| because customer did not supply Activity");
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                Logger.warning(TAG, "Could not handle shop button tap with url |" + shopUrl + "| because no app can open it");
                            }
                        }
                    }));
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Asks the map view controller whether ordering is available at this POI on every prepare. It
     * returns null when not, so no button is added.
     */
    private void initGrabButtonProvider() {
        grabButtonProvider = new ButtonsForPoiPopupProvider() {
            @Override
            public List<ButtonDefinition> buttonsForPoiPopup(Venue venue, POI poi) {
                boolean showGrab = poiViewController.getMapViewController().isGrabAvailableAtPOI(poi);
                Logger.debug(TAG, "Show Grab button for POI ID [" + poi.getId() + "]: [" + showGrab + "]");
                List<ButtonDefinition> grabButtonDefinitionList = null;

                if (showGrab) {
                    grabButtonDefinitionList = Collections.singletonList(
                            new ButtonDefinition(
                                    DorvoMex.shared.applicationContext.getString(R.string.ll_poi_grab_order_food_for_poi),
                                    R.drawable.poi_icon_grabordering,
                                    new OnButtonForPoiPopupClickedListener() {
                                        @Override
                                        public void onButtonForPoiPopupClicked(Venue venue, POI poi, ButtonDefinition buttonDefinition) {
                                            // The tap hands the POI to the map view controller,
                                            // which opens the ordering flow.
                                            poiViewController.getMapViewController().showGrabForPOI(poi);
                                        }
                                    }
                            )
                    );
                }

                return grabButtonDefinitionList;
            }
        };
    }

    /**
     * Adds a reserve button only for POIs that report themselves as reservable meeting rooms. The
     * tap opens the reservation input for that venue and POI.
     */
    private void initMeetingReservationButtonProvider() {
        meetingReservationButtonProvider = new ButtonsForPoiPopupProvider() {
            @Override
            public List<ButtonDefinition> buttonsForPoiPopup(Venue venue, POI poi) {
                if (poi.isReservableMeetingRoom()) {
                    return Collections.singletonList(new ButtonDefinition(DorvoMex.shared.applicationContext.getString(R.string.ll_poi_reserve), R.drawable.ll_poi_view_calendar_icon, new OnButtonForPoiPopupClickedListener() {
                        @Override
                        public void onButtonForPoiPopupClicked(Venue venue, POI poi, ButtonDefinition buttonDefinition) {
                            poiViewController.getMapViewController().showMeetingReservationInput(venue, poi);
                        }
                    }));
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * The check is made only when check-in is configured and the POI's "checkin" attribute is not
     * null or empty. Otherwise it only logs that no button is shown.
     */
    private void initPOICheckinButtonProvider(POI poi) {
        poiCheckinButtonProvider = new ButtonsForPoiPopupProvider() {
            @Override
            public List<ButtonDefinition> buttonsForPoiPopup(final Venue venue, final POI poi) {
                String FSA_ATTRIBUTE_KEY_CHECKIN = "checkin";
                String poiAdditionalAttribute = poi.getPOIAdditionalAttributeAsStringIfExists(FSA_ATTRIBUTE_KEY_CHECKIN);
                if (null != Configuration.shared.getPOICheckin() && !StringUtilities.nullOrEmptyString(poiAdditionalAttribute)) {
                    // Captured so the callback can tell whether it still belongs to the provider
                    // currently in the field.
                    final ButtonsForPoiPopupProvider requestingProvider = this;

                    Configuration.shared.getPOICheckin().poiCheckinEligibility(new POICheckin.POICheckinEligibilityListener() {
                        @Override
                        public void onPOICheckinEligibility(POICheckin.POICheckinButtonOptions poICheckinButtonOption) {
                            // A newer popup update has replaced this request, so its answer no longer applies.
                            if (requestingProvider != poiCheckinButtonProvider) {
                                return;
                            }
                            // Only ENABLED_BUTTON adds a button; every other option leaves the row
                            // as it is.
                            final boolean showPOICheckin = poICheckinButtonOption == POICheckin.POICheckinButtonOptions.ENABLED_BUTTON;

                            Logger.debug(TAG, "Show POI checkin button for POI ID [" + poi.getId() + "]: [" + showPOICheckin + "] (asynchronous)");

                            if (showPOICheckin) {
                                String title = poiContentItemView.getContext().getResources().getString(R.string.ll_common_mobile_entry);
                                int buttonResource = R.drawable.poi_icon_mobile_entry;
                                ButtonDefinition button = new ButtonDefinition(title, buttonResource, new OnButtonForPoiPopupClickedListener() {
                                    @Override
                                    public void onButtonForPoiPopupClicked(Venue venue, POI poi, ButtonDefinition buttonDefinition) {
                                        // The check-in tap passes a null view to the public
                                        // listener.
                                        poiCheckinButtonOnClickListener.onClick(null);
                                    }
                                });

                                poiCheckinButtonDefinitions = Collections.singletonList(button);

                                // Appended after the other definitions, so it raises the count by
                                // one. For example, two other buttons plus check-in gives three
                                // slots; three plus check-in gives four, which makes
                                // configureAllVisibleButtonsList throw.
                                allButtonDefinitions.addAll(poiCheckinButtonDefinitions);

                                try {
                                    // This rebuilds the visible set for the larger count, hiding
                                    // every view first. It then refills every view in order, with
                                    // the check-in button last. If the total goes
                                    // past three, all buttons end up hidden and the error is
                                    // logged.
                                    configureAllVisibleButtonsList();
                                    // update refills the other lists first from the newly queued
                                    // slots, and then the check-in list takes the last remaining
                                    // slot.
                                    update(venue, poi);
                                    populateVisibleButtonsWithButtonContent(venue, poi, poiCheckinButtonDefinitions);

                                    // Called here because shouldShow may have returned false when
                                    // check-in is the only button.
                                    show();
                                } catch (IllegalStateException e) {
                                    Logger.error(TAG, "Hiding all extra buttons after attempting to add POI check-in button because [" + e + "]");
                                }
                            }
                        }
                    });
                } else {
                    Logger.debug(TAG, "Show POI checkin button for POI ID [" + poi.getId() + "]: false (synchronous)");
                }

                return null;
            }
        };
    }

    /**
     * Tap contract for built-in buttons. It receives the venue, the POI and the tapped definition.
     */
    private interface OnButtonForPoiPopupClickedListener {
        void onButtonForPoiPopupClicked(Venue venue, POI poi, ButtonsForPoiPopupProvider.ButtonDefinition buttonDefinition);
    }

    public interface ButtonsForPoiPopupProvider {
        /**
         * Each instance gets a fresh random uuid, so two definitions with the same text and icon
         * still differ by uuid.
         */
        class ButtonDefinition {
            public final String text;
            public final int resourceId;
            public final OnButtonForPoiPopupClickedListener onButtonClickedListener;
            public final String uuid;

            public ButtonDefinition(String text, int resourceId, OnButtonForPoiPopupClickedListener onButtonClickedListener) {
                this.text = text;
                this.resourceId = resourceId;
                this.onButtonClickedListener = onButtonClickedListener;
                uuid = UUID.randomUUID().toString();
            }
        }

        /**
         * Implementations return null or an empty list when the POI has no such button.
         */
        List<ButtonDefinition> buttonsForPoiPopup(Venue venue, POI poi);
    }
}

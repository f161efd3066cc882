/*
 * Map widget that forwards nearly every call to a MapViewController given through setController,
 * and keeps local copies of the map's centre position, radius and heading. Three inner listener
 * classes receive change events from the controller, store the new value in this view, then pass
 * it first to an optional internal listener and then to an optional user listener. setController
 * must be called before any other delegating method, and setup must run after it so the controller
 * delivers changes to those inner listeners; until then the getters report only their starting
 * values.
 */
package com.dorvomex.sdk.maps.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;

import java.util.List;
import java.util.UUID;

public class MapView extends ConstraintLayout {

    /**
     * Every delegating method dereferences this field, so any of them throws NullPointerException
     * if called before setController.
     */
    private MapViewController controller;

    public MapViewController getController() {
        return controller;
    }

    public void setController(MapViewController controller) {
        this.controller = controller;
    }

    /**
     * Created once with the view and kept for its lifetime, so listeners set on them survive even
     * if setup is called again later.
     */
    private InternalOnRadiusChangedListener internalOnRadiusChangedListener = new InternalOnRadiusChangedListener();
    private InternalOnCenterPositionChangedListener internalCenterPositionChangedListener = new InternalOnCenterPositionChangedListener();
    private InternalOnHeadingChangedListener internalOnHeadingChangedListener = new InternalOnHeadingChangedListener();

    /**
     * Written only by the inner listeners when the controller reports a change, never by the
     * setters on this view.
     */
    private Position centerPosition;
    /**
     * Stays null until the controller first reports a radius.
     */
    private Double radius;
    /**
     * Starts at 0.0 rather than null because setHeading adds to it; a null here would fail when
     * unboxed in that addition.
     */
    private Double heading = 0.0;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //SupplyCurrentActivity

    public interface OnSupplyCurrentActivityListener {
        Activity onSupplyCurrentActivity();
    }

    /**
     * Stored on the controller, not on this view, so the controller must already be set.
     */
    public void setOnSupplyCurrentActivityListener(OnSupplyCurrentActivityListener onSupplyCurrentActivityListener) {
        controller.setOnSupplyCurrentActivityListener(onSupplyCurrentActivityListener);
    }

    public Map getMap() {
        return controller.map();
    }

    public void showAllWidgets() {
        controller.showAllWidgets();
    }

    /**
     * Unlike showAllWidgets, which is a single controller call, hiding is done as two calls: the
     * search field and the bottom bar.
     */
    public void hideAllWidgets() {
        controller.hideSearchFieldOnMapScreen();
        controller.hideBottomBar();
    }

    public void showMissingPOIInfo() {
        controller.showMissingPOIInfo();
    }

    public void hideMissingPOIInfo() {
        controller.hideMissingPOIInfo();
    }

    public void cancelUserNavigation() {
        controller.cancelNavigation();
    }

    /**
     * Uses the controller's plain overload; the variants below pass an explicit security category
     * list and two flags.
     */
    public void showNavigation(Position start, Position end) {
        controller.showNavigation(start, end);
    }

    /**
     * Takes the security categories from the controller's current venue and passes true for both
     * flags; the Direct variants differ only by passing false for the first flag.
     */
    public void showNavigationAccessible(Position start, Position end) {
        controller.showNavigation(start, end, controller.getVenue().getSecurityCategories(), true, true);
    }

    /**
     * Same as the variant above but with a caller-supplied category list instead of the venue's.
     */
    public void showNavigationAccessible(Position start, Position end, List<SecurityCategory> securityCategories) {
        controller.showNavigation(start, end, securityCategories, true, true);
    }

    /**
     * Venue categories with the first flag false and the second true.
     */
    public void showNavigationDirect(Position start, Position end) {
        controller.showNavigation(start, end, controller.getVenue().getSecurityCategories(), false, true);
    }

    public void showNavigationDirect(Position start, Position end, List<SecurityCategory> securityCategories) {
        controller.showNavigation(start, end, securityCategories, false, true);
    }

    public void showPreviousNavigationSegment() {
        controller.showPreviousNavigationStep();
    }

    public void showNextNavigationSegment() {
        controller.showNextNavigationStep();
    }

    //proxy to controller

    public void setOnReadyListener(OnReadyListener onReadyListener) {
        controller.setOnReadyListener(onReadyListener);
    }

    public void setOnModeChangedListener(OnModeChangedListener onModeChangedListener) {
        controller.setOnModeChangedListener(onModeChangedListener);
    }

    public void setOnClickAtPositionListener(OnClickAtPositionListener onClickAtPositionListener) {
        controller.setOnClickAtPositionListener(onClickAtPositionListener);
    }

    public void setOnClickPoiListener(OnClickPoiListener onClickPoiListener) {
        controller.setOnClickPoiListener(onClickPoiListener);
    }

    /**
     * Reports a change of the map's radius; also implemented by the inner class that caches the
     * value here.
     */
    public interface OnRadiusChangedListener {
        void onRadiusChanged(Double radius);
    }

    /**
     * Fan-out wrapper registered with the controller in setup: it keeps two optional targets so
     * the SDK and the app can each observe radius changes without replacing each other.
     */
    private class InternalOnRadiusChangedListener implements OnRadiusChangedListener {

        /**
         * Set through setInternalOnRadiusChangedListener on the view and always called before the
         * user listener.
         */
        private OnRadiusChangedListener internalOnRadiusChangedListener = null;

        public OnRadiusChangedListener getInternalOnRadiusChangedListener() {
            return internalOnRadiusChangedListener;
        }

        public void setInternalOnRadiusChangedListener(OnRadiusChangedListener internalOnRadiusChangedListener) {
            this.internalOnRadiusChangedListener = internalOnRadiusChangedListener;
        }

        /**
         * Set through setOnRadiusChangedListener on the view; called after the internal listener.
         */
        private OnRadiusChangedListener userOnRadiusChangedListener = null;

        public OnRadiusChangedListener getUserOnRadiusChangedListener() {
            return userOnRadiusChangedListener;
        }

        public void setUserOnRadiusChangedListener(OnRadiusChangedListener userOnRadiusChangedListener) {
            this.userOnRadiusChangedListener = userOnRadiusChangedListener;
        }

        /**
         * Updates the view's cached radius first, so either listener calling getRadius sees the
         * new value; a null target is simply skipped.
         */
        @Override
        public void onRadiusChanged(Double radius) {
            MapView.this.radius = radius;
            if (getInternalOnRadiusChangedListener() != null) {
                getInternalOnRadiusChangedListener().onRadiusChanged(radius);
            }
            if (getUserOnRadiusChangedListener() != null) {
                getUserOnRadiusChangedListener().onRadiusChanged(radius);
            }
        }
    }

    private InternalOnRadiusChangedListener getInternalOnRadiusChangedListener() {
        return internalOnRadiusChangedListener;
    }

    /**
     * Replaces any earlier user listener; passing null stops user notifications while the cache
     * and internal listener keep working.
     */
    public void setOnRadiusChangedListener(OnRadiusChangedListener onRadiusChangedListener) {
        getInternalOnRadiusChangedListener().setUserOnRadiusChangedListener(onRadiusChangedListener);
    }

    public void setInternalOnRadiusChangedListener(OnRadiusChangedListener onRadiusChangedListener) {
        getInternalOnRadiusChangedListener().setInternalOnRadiusChangedListener(onRadiusChangedListener);
    }

    public interface OnCenterPositionChangedListener {
        void onCenterPositionChanged(Position centerPosition);
    }

    /**
     * Same two-target fan-out as the radius wrapper, applied to the map's centre position.
     */
    private class InternalOnCenterPositionChangedListener implements OnCenterPositionChangedListener {

        private OnCenterPositionChangedListener internalOnCenterPositionChangedListener = null;

        public OnCenterPositionChangedListener getInternalOnCenterPositionChangedListener() {
            return internalOnCenterPositionChangedListener;
        }

        public void setInternalOnCenterPositionChangedListener(OnCenterPositionChangedListener internalOnCenterPositionChangedListener) {
            this.internalOnCenterPositionChangedListener = internalOnCenterPositionChangedListener;
        }

        private OnCenterPositionChangedListener userOnCenterPositionChangedListener = null;

        public OnCenterPositionChangedListener getUserOnCenterPositionChangedListener() {
            return userOnCenterPositionChangedListener;
        }

        public void setUserOnCenterPositionChangedListener(OnCenterPositionChangedListener userOnCenterPositionChangedListener) {
            this.userOnCenterPositionChangedListener = userOnCenterPositionChangedListener;
        }

        /**
         * The cached centre is written before the listeners run, so getCenterPosition already
         * returns the new position inside them.
         */
        @Override
        public void onCenterPositionChanged(Position centerPosition) {
            MapView.this.centerPosition = centerPosition;
            if (getInternalOnCenterPositionChangedListener() != null) {
                getInternalOnCenterPositionChangedListener().onCenterPositionChanged(centerPosition);
            }
            if (getUserOnCenterPositionChangedListener() != null) {
                getUserOnCenterPositionChangedListener().onCenterPositionChanged(centerPosition);
            }
        }
    }

    private InternalOnCenterPositionChangedListener getInternalCenterPositionChangedListener() {
        return internalCenterPositionChangedListener;
    }

    public void setOnCenterPositionChangedListener(OnCenterPositionChangedListener onCenterPositionChangedListener) {
        getInternalCenterPositionChangedListener().setUserOnCenterPositionChangedListener(onCenterPositionChangedListener);
    }

    public void setInternalCenterPositionChangedListener(OnCenterPositionChangedListener onCenterPositionChangedListener) {
        getInternalCenterPositionChangedListener().setInternalOnCenterPositionChangedListener(onCenterPositionChangedListener);
    }

    public interface OnHeadingChangedListener {
        void onHeadingChanged(double heading);
    }

    /**
     * Same two-target fan-out, for heading; the value arrives as a primitive double and is boxed
     * into the cached Double field.
     */
    private class InternalOnHeadingChangedListener implements OnHeadingChangedListener {

        private OnHeadingChangedListener internalOnHeadingChangedListener = null;

        public OnHeadingChangedListener getInternalOnHeadingChangedListener() {
            return internalOnHeadingChangedListener;
        }

        public void setInternalOnHeadingChangedListener(OnHeadingChangedListener internalOnHeadingChangedListener) {
            this.internalOnHeadingChangedListener = internalOnHeadingChangedListener;
        }

        private OnHeadingChangedListener userOnHeadingChangedListener = null;

        public OnHeadingChangedListener getUserOnHeadingChangedListener() {
            return userOnHeadingChangedListener;
        }

        public void setUserOnHeadingChangedListener(OnHeadingChangedListener userOnHeadingChangedListener) {
            this.userOnHeadingChangedListener = userOnHeadingChangedListener;
        }

        /**
         * Storing the heading here is what makes the relative arithmetic in setHeading work, since
         * that method adds to this cached value.
         */
        @Override
        public void onHeadingChanged(double heading) {
            MapView.this.heading = heading;
            if (getInternalOnHeadingChangedListener() != null) {
                getInternalOnHeadingChangedListener().onHeadingChanged(heading);
            }
            if (getUserOnHeadingChangedListener() != null) {
                getUserOnHeadingChangedListener().onHeadingChanged(heading);
            }
        }
    }

    private InternalOnHeadingChangedListener getInternalOnHeadingChangedListener() {
        return internalOnHeadingChangedListener;
    }

    public void setOnHeadingChangedListener(OnHeadingChangedListener onHeadingChangedListener) {
        getInternalOnHeadingChangedListener().setUserOnHeadingChangedListener(onHeadingChangedListener);
    }

    public void setInternalOnHeadingChangedListener(OnHeadingChangedListener onHeadingChangedListener) {
        getInternalOnHeadingChangedListener().setInternalOnHeadingChangedListener(onHeadingChangedListener);
    }

    /**
     * Used by getSessionId to hand the session id back through a callback instead of a return
     * value.
     */
    public interface OnSessionIdListener {
        void onSessionId(String sessionId);
    }

    public interface OnFloorIdListener {
        void onFloorId(String floorId, String levelName);
    }

    public interface OnMenuButtonClickedListener {
        void onMenuButtonClicked(POI poi, MenuButtonHandler.MenuButtonDefinition menuButtonDefinition);
    }

    public interface OnExtraButtonForPoiPopupClickedListener {
        void onExtraButtonForPoiPopupClicked(POI poi, ExtraButtonsForPoiPopupHandler.ButtonDefinition buttonDefinition);
    }

    public interface OnClickPoiListener {
        boolean onClickPoi(Position position, String poiId);
    }

    public interface OnClickAtPositionListener {
        void onClickAtPosition(Position position);
    }

    public interface OnPoiUrlClickedListener {
        void onPoiUrlClicked(String poiUrl);
    }

    public interface OnPoiPhoneClickedListener {
        void onPoiPhoneClicked(String poiPhone);
    }

    public interface OnModeChangedListener {
        void onModeChanged(MapView.Mode mode);
    }

    /**
     * Eight screen states the controller can report through OnModeChangedListener.
     */
    public enum Mode {
        Normal, POI, Navigation, FlightStatus, LevelSelector, Directions, NavigationSummary, Search
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface MenuButtonHandler {
        List<MenuButtonHandler.MenuButtonDefinition> menuButton(POI poi);

        /**
         * Each instance gets a fresh random UUID at construction, so two definitions with the same
         * text and URL still have different uuids.
         */
        class MenuButtonDefinition {
            public final String text;
            public final String url;
            public final String uuid;
            public final boolean useDefaultImage;

            /**
             * With a URL the button does not use the default image.
             */
            public MenuButtonDefinition(String text, String url) {
                this.text = text;
                this.url = url;
                this.uuid = UUID.randomUUID().toString();
                this.useDefaultImage = false;
            }

            /**
             * Without a URL, url is null and the default image is used instead.
             */
            public MenuButtonDefinition(String text) {
                this.text = text;
                this.url = null;
                this.uuid = UUID.randomUUID().toString();
                this.useDefaultImage = true;
            }
        }
    }

    public interface ExtraButtonsForPoiPopupHandler {
        List<ButtonDefinition> extraButtonsForPoiPopup(POI poi);

        /**
         * Like MenuButtonDefinition but with no image option; a random UUID is still assigned per
         * instance.
         */
        class ButtonDefinition {
            public final String text;
            public final String url;
            public final String uuid;

            public ButtonDefinition(String text, String url) {
                this.text = text;
                this.url = url;
                this.uuid = UUID.randomUUID().toString();
            }
        }
    }

    /**
     * Returns the last radius the controller reported, not the last value passed to setRadius; it
     * may lag until the controller calls back.
     */
    public Double getRadius() {
        return radius;
    }

    /**
     * Only asks the controller for a new radius; getRadius changes only if the controller then
     * reports it through the registered listener.
     */
    public void setRadius(double radius) {
        controller.setRadius(radius);
    }

    /**
     * May be null until the controller first reports a centre position.
     */
    public Position getCenterPosition() {
        return centerPosition;
    }

    public void setCenterPosition(Position position) {
        controller.setCenterPosition(position);
    }

    /**
     * Last heading the controller reported, or 0.0 if it has reported none.
     */
    public Double getHeading() {
        return heading;
    }

    /**
     * Relative, not absolute: the argument is added to the cached heading. For example, with a
     * cached heading of 90.0, setHeading(10) asks the controller for 100.0, and calling
     * setHeading(10) again before the controller reports back still asks for 100.0.
     */
    public void setHeading(double heading) {
        controller.setHeading(this.heading + heading);
    }

    /**
     * Registers the three fan-out wrappers with the controller; needs setController first, and
     * without it the cached centre, radius and heading never change.
     */
    public void setup() {
        controller.setOnCenterPositionChangedListener(getInternalCenterPositionChangedListener());
        controller.setOnRadiusChangedListener(getInternalOnRadiusChangedListener());
        controller.setOnHeadingChangedListener(getInternalOnHeadingChangedListener());
    }

    public void setPreferWheelchairAccessibleNavigation(boolean preferWheelchairAccessibleNavigation) {
        controller.setPreferWheelchairAccessibleNavigation(preferWheelchairAccessibleNavigation);
    }

    public void setTheme(Theme theme) {
        controller.setTheme(theme);
    }

    public ThemeBuilder themeBuilder() {
        return controller.themeBuilder();
    }

    /**
     * The airport argument is ignored; the call is passed to the one-argument overload.
     */
    @Deprecated
    public void setPositioningEnabled(Airport airport, boolean positioningEnabled) {
        setPositioningEnabled(positioningEnabled);
    }

    public void setPositioningEnabled(boolean positioningEnabled) {
        controller.setPositioningEnabled(positioningEnabled);
    }

    public void setShouldUpdateMapViewOnUserPositionChange(boolean shouldUpdateMapViewOnUserPositionChange) {
        controller.setShouldUpdateMapViewOnUserPositionChange(shouldUpdateMapViewOnUserPositionChange);
    }

    /**
     * The handler is passed to the controller unchanged despite the parameter's name.
     */
    public void setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler copy) {
        controller.setExtraButtonsForPoiPopupHandler(copy);
    }

    public void setOnExtraButtonForPoiPopupClickedListener(OnExtraButtonForPoiPopupClickedListener onExtraButtonForPoiPopupClickedListener) {
        controller.setOnExtraButtonForPoiPopupClickedListener(onExtraButtonForPoiPopupClickedListener);
    }

    public void setMenuButtonHandler(MenuButtonHandler menuButtonHandler) {
        controller.setMenuButtonHandler(menuButtonHandler);
    }

    public void setOnMenuButtonClickedListener(OnMenuButtonClickedListener onMenuButtonClickedListener) {
        controller.setOnMenuButtonClickedListener(onMenuButtonClickedListener);
    }

    public void setOnPoiUrlClickedListener(OnPoiUrlClickedListener onPoiUrlClickedListener) {
        controller.setOnPoiUrlClickedListener(onPoiUrlClickedListener);
    }

    public void setOnPoiPhoneClickedListener(OnPoiPhoneClickedListener onPoiPhoneClickedListener) {
        controller.setOnPoiPhoneClickedListener(onPoiPhoneClickedListener);
    }

    public void showPoiPopup(String poiId) {
        controller.showPoiPopup(poiId);
    }

    /**
     * Delegates to the controller's closePoiPopupMaybe, so the controller decides whether any
     * popup is closed.
     */
    public void closePoiPopup() {
        controller.closePoiPopupMaybe();
    }

    /**
     * Returns whatever the controller reports, letting the host activity decide whether to handle
     * the back press itself.
     */
    public boolean onBackPressed() {
        return controller.onBackPressed();
    }

    /**
     * The id is delivered through the listener, not returned from this method.
     */
    public void getSessionId(OnSessionIdListener onSessionIdListener) {
        controller.getSessionId(onSessionIdListener);
    }

    public void close() {
        controller.close();
    }

    public String getUuid() {
        return controller.getUuid();
    }

    public void showSearchResults(String searchText) {
        controller.showSearchResults(searchText);
    }
}

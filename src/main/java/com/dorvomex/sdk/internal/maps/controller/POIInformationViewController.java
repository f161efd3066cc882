/*
 * Fills a POI card's information section with phone, website, meeting-room capacity and
 * opening-hours rows. shouldShow decides whether the section appears at all. update sets each
 * row's visibility, text and theme, and hands the hours row to a POIInformationHoursViewController
 * that works on the same item view. Rows without data are hidden, or show a placeholder while
 * showMissingPOIInfo is set. The website row passes its URL to the listener from
 * setOnWebsiteClickListener, so that setter must run before update meets a POI with a URL.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.utility.StringUtilities;

class POIInformationViewController extends POIContentItemViewController {

    /**
     * Read on every shouldShow and update call, so toggling it changes the section only at the
     * next update.
     */
    boolean showMissingPOIInfo = false;

    private String poiUrl;

    private TextView poiInformationSectionTitle;
    private View poiWebSiteLayout;
    private View poiPhoneLayout;
    private View poiMeetingRoomCapacityLayout;
    private View poiContentHoursLayout;
    private TextView poiWebSite;
    private TextView poiPhone;
    private TextView poiMeetingRoomCapacity;

    /**
     * Null until setOnWebsiteClickListener runs; update pushes each new non-empty URL into it.
     */
    private MapViewController.OnPoiWebsiteClickListener websiteClickListener;

    /**
     * Used by both shouldShow and update to decide whether the hours row counts and shows.
     */
    POIInformationHoursViewController poiInformationHoursViewController;

    public POIInformationViewController(ViewGroup container, POIViewController poiViewController) {
        super(container, poiViewController);

        // Row layouts are found in the item view, and each row's TextView is found inside its own
        // layout.
        poiInformationSectionTitle = poiContentItemView.findViewById(R.id.poiInformationSectionTitle);

        poiWebSiteLayout = poiContentItemView.findViewById(R.id.poiWebSiteLayout);
        poiPhoneLayout = poiContentItemView.findViewById(R.id.poiPhoneLayout);
        poiMeetingRoomCapacityLayout = poiContentItemView.findViewById(R.id.poiMeetingRoomCapacityLayout);
        poiContentHoursLayout = poiContentItemView.findViewById(R.id.poiContentHoursLayout);

        poiWebSite = poiWebSiteLayout.findViewById(R.id.poiWebSite);
        poiPhone = poiPhoneLayout.findViewById(R.id.poiPhone);
        poiMeetingRoomCapacity = poiMeetingRoomCapacityLayout.findViewById(R.id.poiMeetingRoomCapacity);

        // The hours controller gets the same root view, so it fills views inside this section.
        poiInformationHoursViewController = new POIInformationHoursViewController(poiContentItemView);
    }

    // When set, entries without data are shown with an "unknown" placeholder instead of being hidden.
    void showMissingPOIInfo() {
        showMissingPOIInfo = true;
    }
    void hideMissingPOIInfo() {
        showMissingPOIInfo = false;
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {

        // Example: a POI with no phone, URL, capacity or hours in a non-smartcampus venue gives
        // false, unless showMissingPOIInfo is set.
        boolean hasPhone = !StringUtilities.nullOrEmptyString(getPhone(poi));
        boolean hasWebsite = !StringUtilities.nullOrEmptyString(getUrl(poi));
        // Capacity counts only for smartcampus venues; elsewhere it never makes the section
        // visible.
        boolean hasMeetingRoomCapacity = "smartcampus".equals(venue.getCategory()) && !StringUtilities.nullOrEmptyString(getMeetingRoomCapacity(poi));
        boolean hasOpeningHours = poiInformationHoursViewController.hasHours(poi);

        return hasPhone || hasWebsite || hasMeetingRoomCapacity || showMissingPOIInfo || hasOpeningHours;
    }

    @Override
    void update(Venue venue, POI poi) {

        // Smartcampus venues use the room-info title; all other categories use the general title.
        if("smartcampus".equals(venue.getCategory())) {
            poiInformationSectionTitle.setText(R.string.poi_information_section_room_info_title);
        } else {
            poiInformationSectionTitle.setText(R.string.poi_information_section_title);
        }

        // Phone
        String phone = getPhone(poi);
        // Three cases: empty with the flag off hides the row; empty with the flag on shows the
        // placeholder in the default theme; a number shows in the active theme.
        if (phone.isEmpty() && !showMissingPOIInfo) {
            poiPhoneLayout.setVisibility(View.GONE);
        } else if (phone.isEmpty()) {
            poiPhoneLayout.setVisibility(View.VISIBLE);
            poiPhone.setText(R.string.unknownPhone);
            poiPhoneTheme(false);
        } else {
            poiPhoneLayout.setVisibility(View.VISIBLE);
            poiPhone.setText(phone);
            poiPhoneTheme(true);
        }

        // Website
        String url = getUrl(poi);
        if (url.isEmpty() && !showMissingPOIInfo) {
            poiWebSiteLayout.setVisibility(View.GONE);
        } else if (url.isEmpty()) {
            poiWebSiteLayout.setVisibility(View.VISIBLE);
            poiWebSite.setText(R.string.unknownWebsite);
            poiWebSiteTheme(false);
        } else {
            poiWebSiteLayout.setVisibility(View.VISIBLE);
            poiUrl = url;
            // Throws if no website listener was set, because the field is still null.
            websiteClickListener.setUrl(url);
            // Shows the POI's display text when it has one; otherwise it shows the default website
            // label, not the raw URL.
            if(poi.getUrlDisplay().length() > 0) {
                poiWebSite.setText(poi.getUrlDisplay());
            }  else {
                poiWebSite.setText(R.string.ll_poi_website_name_default);
            }
            poiWebSiteTheme(true);
        }

        // Meeting Room Capacity
        if ("smartcampus".equals(venue.getCategory())) {
            String meetingRoomCapacity = getMeetingRoomCapacity(poi);
            if (StringUtilities.nullOrEmptyString(meetingRoomCapacity) && !showMissingPOIInfo) {
                poiMeetingRoomCapacityLayout.setVisibility(View.GONE);
            } else if (StringUtilities.nullOrEmptyString(meetingRoomCapacity)) {
                poiMeetingRoomCapacityLayout.setVisibility(View.VISIBLE);
                poiMeetingRoomCapacity.setText(R.string.unknownCapacity);
            } else {
                poiMeetingRoomCapacityLayout.setVisibility(View.VISIBLE);
                poiMeetingRoomCapacity.setText(meetingRoomCapacity);
            }
        }

        // Hours
        if(poiInformationHoursViewController.hasHours(poi)) {
            poiContentHoursLayout.setVisibility(View.VISIBLE);
            poiInformationHoursViewController.update(venue, poi);
        } else {
            poiContentHoursLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The active style reads a drawable-color property, and the default style reads a text color,
     * so rows with and without data look different.
     */
    private void poiPhoneTheme(boolean isActive) {
        if (isActive) {
            DefaultTheme.textView(poiPhone, theme, "view.poi.contact.phone.active", null, null, null, null, null,
                    "view.poi.contact.phone.active.color.drawable-color");
        } else {
            DefaultTheme.textView(poiPhone, theme, "view.poi.contact.phone.default", null, null, null, null, null,
                    "view.poi.contact.phone.default.color.text");
        }
    }
    private void poiWebSiteTheme(boolean isActive) {
        if (isActive) {
            DefaultTheme.textView(poiWebSite, theme, "view.poi.contact.website.active", null, null, null, null, null,
                    "view.poi.contact.website.active.color.drawable-color");
        } else {
            DefaultTheme.textView(poiWebSite, theme, "view.poi.contact.website.default", null, null, null, null, null,
                    "view.poi.contact.website.default.color.text");
        }
    }
    private void poiMeetingRoomCapacityTheme() {
        DefaultTheme.textView(poiMeetingRoomCapacity, theme, "view.poi.meeting_room_capacity", null, null, null, null, null,
                "view.poi.meeting_room_capacity.color.drawable-color");
    }

    /**
     * The listener goes on the phone TextView itself, not on the surrounding row layout.
     */
    void setOnPhoneClickListener(View.OnClickListener onPhoneClickListener) {
        poiPhone.setOnClickListener(onPhoneClickListener);
    }

    /**
     * One object is both the tap handler and the holder of the current URL that update sets.
     */
    void setOnWebsiteClickListener(MapViewController.OnPoiWebsiteClickListener websiteClickListener) {
        this.websiteClickListener = websiteClickListener;
        poiWebSite.setOnClickListener(websiteClickListener);
    }

    private String getPhone(POI poi) {
        return Util.trim(poi.getPhone());
    }

    private String getUrl(POI poi) {
        return Util.trim(poi.getUrl());
    }

    /**
     * Reads the "capacity" extra attribute and strips every '|'. For example, "1|0" becomes "10",
     * and a value of only "|" becomes "", which update treats as missing.
     */
    private String getMeetingRoomCapacity(POI poi) {
        String meetingRoomCapacity = poi.getPOIAdditionalAttributeAsStringIfExists("capacity");
        if(!StringUtilities.nullOrEmptyString(meetingRoomCapacity)) {
            meetingRoomCapacity = meetingRoomCapacity.replaceAll("\\|", "");
        }

        return meetingRoomCapacity;
    }

    @Override
    protected void theme() {
        // Phone and website styling is not applied here because it depends on whether each value
        // exists, which update decides per POI.
        poiInformationHoursViewController.setTheme(theme);
        poiMeetingRoomCapacityTheme();
    }
}

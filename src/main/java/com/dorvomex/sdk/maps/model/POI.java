/*
 * Defines the read-only view of a point of interest on top of Location. It exposes position, icon,
 * building and gate, closure and queue data, display and dynamic property maps, images, tags and
 * operating hours. Beyond plain getters, only two methods take input: one looks up an additional
 * attribute by key, and one builds a location string from an Android Context.
 */
package com.dorvomex.sdk.maps.model;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface POI extends Location {
     boolean isReservableMeetingRoom();

     Map<String, Object> getDisplayProperties();

     Map<String, Object> getDynamicContent();

     Map<String, Object> getAdditionalAttributes();

     boolean getNoDirections();

     Position getPosition();

     String getIcon();

     String getGate();

     boolean getIsTemporarilyClosed();

     boolean getTimeIsReal();

     double getRadius();

     String getBuilding();

     boolean getIsSecurityCheckpoint();

     int getQueueTime();

     String getPOIAdditionalAttributeAsStringIfExists(String key);

     String locationWithOptionalBuildingAndOrGate(Context context);

     @Deprecated
     String getTerminal();

     @Deprecated
     String getAirport();

     String getImage();

     String getLogo();

     String[] getAmenities();

     List<String> getAdditionalImageUrls();

     List<String> getAdditionalImages();

     String getUrl();

     String getDescription();

     String getUrlDisplay();

     List<String> getDisplayTags();

     List<String> getTags();

     WeeklyOperatingHours getWeeklyOperatingHours();

     @Deprecated
     List<OperatingHours> getOperatingHours();

     String getImageUrl();

     String getLogoUrl();
}

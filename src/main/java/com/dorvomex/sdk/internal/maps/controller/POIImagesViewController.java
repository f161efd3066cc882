/*
 * Gives the POI view's image pager a fresh adapter on each update. The adapter lists the POI's
 * main image first and its additional image URLs after it. The controller also owns the hinter,
 * which the adapter triggers when the first of several images loads.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.utility.Images;

import java.util.ArrayList;
import java.util.List;

class POIImagesViewController extends POIContentItemViewController {

    @SuppressWarnings("unused")
    private static final String TAG = POIImagesViewController.class.getSimpleName();

    private ViewPager2 poiImagesViewPager2 = poiContentItemView.findViewById(R.id.poiImagesViewPager2);
    private View poiImagesHint = poiContentItemView.findViewById(R.id.poiImagesHint);
    /**
     * One hinter per controller wraps the hint view; the adapter reaches it through
     * showPOIImagesHint.
     */
    private POIImagesHinter poiImagesHinter = new POIImagesHinter(poiImagesHint);

    public POIImagesViewController(ViewGroup poiContentItemView, POIViewController poiViewController) {
        super(poiContentItemView, poiViewController);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        // The section needs a main image; additional images alone do not show it.
        return (poi.getImage() != null);
    }

    @Override
    void update(Venue venue, POI poi) {
        POIImagesPagerAdapter poiImagesPagerAdapter = new POIImagesPagerAdapter(this, populateImageURLs(poi));
        poiImagesViewPager2.setAdapter(poiImagesPagerAdapter);
    }

    private List<String> populateImageURLs(POI poi) {
        List<String> additionalImageUrls = Util.nullSafe(poi.getAdditionalImageUrls());
        List<String> imageURLs = new ArrayList<>(additionalImageUrls.size() + 1);
        imageURLs.add(Util.trim(Images.getImageURL(poi.getImage())));
        imageURLs.addAll(additionalImageUrls);
        return imageURLs;
    }

    void showPOIImagesHint() {
        poiImagesHinter.show();
    }

    /**
     * Left empty because the adapter reads this controller's theme when it creates each page's
     * holder.
     */
    @Override
    protected void theme() {
        // Do nothing.
    }
}

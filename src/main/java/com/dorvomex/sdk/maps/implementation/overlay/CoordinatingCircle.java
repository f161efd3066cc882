/*
 * Holds one copy per controller, each returned by addCircle for the shared options and one uuid,
 * which every copy on every controller reuses. Getters answer from the options alone and never ask
 * a copy. updateMapViews and remove both go through removeFromMapViews, which calls remove on each
 * copy and then empties the list.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One circle shown in the maps of a list of controllers. Changes go to every copy and are kept in
 * the options, so a move to other controllers by updateMapViews keeps them; once removed it stays
 * removed.
 */
public class CoordinatingCircle implements Circle {

    /**
     * Made once per coordinating circle, so rebuilt copies keep the same uuid.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final Circle.Options options;
    /**
     * Holds only the copies from the latest addToMapViews; removeFromMapViews empties it.
     */
    private final List<Circle> circles = new ArrayList<>();
    private boolean removed = false;

    public CoordinatingCircle(Circle.Options options, List<MapViewController> mapViewControllers) {
        // Options must be stored before addToMapViews, which passes them to every controller.
        this.options = options;
        addToMapViews(mapViewControllers);
    }

    /**
     * Removes the circle from the current maps and shows it in the given controllers' maps instead.
     */
    public void updateMapViews(List<MapViewController> mapViewControllers) {
        if (!removed) {
            // Removing first keeps one copy per map: moving from two controllers to three removes
            // two copies and adds three, leaving three in the list, not five.
            removeFromMapViews();
            addToMapViews(mapViewControllers);
        }
    }

    private void addToMapViews(List<MapViewController> mapViewControllers) {
        for (MapViewController mapViewController : mapViewControllers) {
            // One copy per controller in list order; a controller listed twice gets two copies.
            circles.add(mapViewController.addCircle(options, uuid));
        }
    }

    private void removeFromMapViews() {
        for (Circle circle : circles) {
            circle.remove();
        }
        circles.clear();
    }

    @Override
    public void remove() {
        // The flag is set before the copies go, and nothing clears it, so the circle cannot be
        // shown again.
        removed = true;
        removeFromMapViews();
    }

    @Override
    public void setVisible(Boolean visible) {
        // Writing the options before the copies is the pattern every setter here follows.
        options.visible(visible);
        for (Circle circle : circles) {
            circle.setVisible(visible);
        }
    }

    @Override
    public Boolean isVisible() {
        return options.isVisible();
    }

    @Override
    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int color) {
        options.strokeColor(color);
        for (Circle circle : circles) {
            circle.setStrokeColor(color);
        }
    }

    @Override
    public Float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    @Override
    public void setStrokeWidth(Float strokeWidth) {
        options.strokeWidth(strokeWidth);
        for (Circle circle : circles) {
            circle.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public int getFillColor() {
        return options.getFillColor();
    }

    @Override
    public void setFillColor(int color) {
        options.fillColor(color);
        for (Circle circle : circles) {
            circle.setFillColor(color);
        }
    }

    @Override
    public Position getPosition() {
        return options.getPosition();
    }

    @Override
    public void setPosition(Position position) {
        options.position(position);
        for (Circle circle : circles) {
            circle.setPosition(position);
        }
    }

    @Override
    public Double getRadius() {
        return options.getRadius();
    }

    @Override
    public void setRadius(Double radius) {
        options.radius(radius);
        for (Circle circle : circles) {
            circle.setRadius(radius);
        }
    }

    @Override
    public Float getZIndex() {
        return options.getZIndex();
    }

    @Override
    public void setZIndex(Float zIndex) {
        options.zIndex(zIndex);
        for (Circle circle : circles) {
            circle.setZIndex(zIndex);
        }
    }
}

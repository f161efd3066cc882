/*
 * Getters answer from the local Circle.Options without asking JavaScript, so they report what was
 * last set here, not what the map draws.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Position;

/**
 * A circle drawn by the JavaScript map. It is sent through the map's proxy under its uuid: added
 * when created, sent again with all its options after each change, and removed by uuid.
 */
public class JavaScriptCircle implements Circle {

    /**
     * The map's proxy, not one for the circle; the circle exists on the JavaScript side only as
     * the uuid passed with each call.
     */
    private final JavaScriptProxyObject javaScriptMap;
    private final Circle.Options options;
    private final String uuid;

    public JavaScriptCircle(JavaScriptProxyObject javaScriptMap, Circle.Options options, String uuid) {
        this.javaScriptMap = javaScriptMap;
        this.options = options;
        this.uuid = uuid;
        // All fields are set before this call, and creating the object is what draws the circle;
        // there is no separate add step.
        javaScriptMap.callJavaScriptMethod("addCircleForNativeApp", uuid, options);
    }

    private void update() {
        // Sends the full options rather than only the changed field, so two setter calls in a row
        // send two complete messages.
        javaScriptMap.callJavaScriptMethod("updateCircleForNativeApp", uuid, options);
    }

    @Override
    public void remove() {
        // Only the JavaScript side is told; the options stay here and the getters keep answering.
        javaScriptMap.callJavaScriptMethod("removeCircleForNativeApp", uuid);
    }

    @Override
    public void setVisible(Boolean visible) {
        // The options must change before update, which sends them as they are at call time.
        options.visible(visible);
        update();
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
        update();
    }

    @Override
    public Float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    @Override
    public void setStrokeWidth(Float strokeWidth) {
        options.strokeWidth(strokeWidth);
        update();
    }

    @Override
    public int getFillColor() {
        return options.getFillColor();
    }

    @Override
    public void setFillColor(int color) {
        options.fillColor(color);
        update();
    }

    @Override
    public Position getPosition() {
        return options.getPosition();
    }

    @Override
    public void setPosition(Position position) {
        options.position(position);
        update();
    }

    @Override
    public Double getRadius() {
        return options.getRadius();
    }

    @Override
    public void setRadius(Double radius) {
        options.radius(radius);
        update();
    }

    @Override
    public Float getZIndex() {
        return options.getZIndex();
    }

    @Override
    public void setZIndex(Float zIndex) {
        options.zIndex(zIndex);
        update();
    }
}

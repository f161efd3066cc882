package com.dorvomex.sdk.maps.model;

import android.graphics.Color;

/**
 * A circle drawn on a map. Map.addCircle creates it from Options.
 */
public interface Circle {

    /**
     * Removes this circle from the map.
     */
    public void remove();

    /**
     * Sets whether this circle is visible or not.
     * @param visible <code>true</code> to make the circle visible or <code>false</code> to make it
     *                invisible
     */
    public void setVisible(Boolean visible);

    /**
     * Returns whether this circle is visible or not.
     * @return <code>true</code> if the circle is visible, <code>false</code> otherwise
     */
    public Boolean isVisible();

    /**
     * Returns the stroke color of this circle.
     * @return The stroke color as a color int
     */
    public int getStrokeColor();
    
    /**
     * Sets the stroke color of this circle.
     * @param color The stroke color as a color int
     */
    public void setStrokeColor(int color);

    /**
     * Returns the stroke width of this circle in pixels.
     * @return The stroke width in pixels
     */
    public Float getStrokeWidth();

    /**
     * Sets the stroke width of this circle in pixels.
     * @param strokeWidth The stroke width in pixels
     */
    public void setStrokeWidth(Float strokeWidth);

    /**
     * Returns the fill color of this circle.
     * @return The fill color as a color int
     */
    public int getFillColor();
    
    /**
     * Sets the fill color of this circle.
     * @param color The fill color as a color int
     */
    public void setFillColor(int color);

    /**
     * Returns the center position of this circle.
     * @return The center position
     */
    public Position getPosition();

    /**
     * Sets the center position of this circle.
     * @param position The center position
     */
    public void setPosition(Position position);

    /**
     * Returns the radius of this circle in meters.
     * @return The radius in meters
     */
    public Double getRadius();

    /**
     * Sets the radius of this circle in meters.
     * @param radius The radius in meters
     */
    public void setRadius(Double radius);

    /**
     * Returns the zIndex of this circle.
     * @return The zIndex
     */
    public Float getZIndex();

    /**
     * Sets the zIndex of this circle.
     * @param zIndex The zIndex
     *               Higher numbers render above lower numbers. If two objects have the same zIndex,
     *               the object render order is non-deterministic.
     */
    public void setZIndex(Float zIndex);

    /**
     * Defines optional attributes for <code>Circle</code> objects. All attributes are
     * optional.
     */
    public static class Options {

        /**
         * Colors are stored as "#RRGGBB" strings, not ints, so alpha is not kept.
         */
        private String fillColor;
        private String strokeColor;
        private Float strokeWidth;
        /**
         * Visible unless changed.
         */
        private Boolean visible = true;
        private Position position;
        private Double radius;
        /**
         * Opacity is held apart from the color because the color string carries no alpha. It is
         * not range-checked.
         */
        private Double fillOpacity;
        private Float zIndex;

        /**
         * parseColor throws on a null or unknown string. Set the matching color before calling its
         * getter.
         */
        private int fromJavaScriptColor(String javaScriptColor) {
            return Color.parseColor(javaScriptColor);
        }
        private String toJavaScriptColor(int javaColor) {
            // The mask drops alpha. For example, 0x80FF0000 becomes "#FF0000", and reading it back
            // gives the opaque 0xFFFF0000.
            return String.format("#%06X", 0xFFFFFF & javaColor);
        }

        /**
         * Gets the fill color.
         * <p>
         * To change the fill color, see {@link #fillColor(int)}. To get the stroke color, see
         * {@link #getStrokeColor()}.
         *
         * @return the fill color as a color int
         */
        public int getFillColor() {
            // Fails if fillColor(int) was never called.
            return fromJavaScriptColor(fillColor);
        }

        /**
         * Sets the fill color.
         * <p>
         * To set the stroke color, see {@link #strokeColor(int)}.
         *
         * @param color
         *            the fill color to set as color int
         * @return this
         */
        public Options fillColor(final int color) {
            // Any alpha in color is lost here.
            this.fillColor = toJavaScriptColor(color);
            return this;
        }

        public Options fillOpacity(final Double fillOpacity) {
           this.fillOpacity = fillOpacity;
           return this;
        }

        protected Boolean isManageView() {
            return manageView;
        }

        /**
         * The setter is private, so outside this class the value is always true.
         */
        private Boolean manageView = true; // default to true

        /**
         * Sets whether the view that delineates the circle is managed. Default is <code>true</code>.
         *
         * @param manageView whether the map view should manage the view of the circle
         * @return this
         */
        private Options manageView(final Boolean manageView) {
            this.manageView = manageView;
            return this;
        }

        /** Gets position. */
        public Position getPosition() {
            return position;
        }
        /**
         * Sets position. Default is <code>null</code>.
         *
         * @param position
         * @return this
         */
        public Options position(Position position) {
            this.position = position;
            return this;
        }
        
        /** Gets radius. */
        public Double getRadius() {
            return radius;
        }

        /**
         * Sets radius. Default is <code>null</code>.
         *
         * @param radius
         * @return this
         */
        public Options radius(final Double radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Gets the stroke color.
         * <p>
         * To change the stroke color, see {@link Options#strokeColor(int)}.
         *
         * @return the stroke color as a color int
         */
        public int getStrokeColor() {
            // Fails if strokeColor(int) was never called.
            return fromJavaScriptColor(strokeColor);
        }

        /**
         * Sets the stroke color.
         * <p>
         * To get the fill color, see {@link #getFillColor()}
         *
         * @param color
         *            the stroke color to set as color int
         * @return this
         */
        public Options strokeColor(final int color) {
            // Any alpha in color is lost here.
            this.strokeColor = toJavaScriptColor(color);
            return this;
        }

        /**
         * Gets the stroke width.
         * <p>
         * To get the stroke color, see {@link #getStrokeColor()}.
         *
         * @return the stroke width in screen pixels
         */
        public Float getStrokeWidth() {
            return strokeWidth;
        }

        /**
         * Sets the stroke width in screen pixels.
         * <p>
         * To set the stroke color, see {@link #strokeColor(int)}.
         *
         * @param width
         *            the stroke width to set
         * @return this
         */
        public Options strokeWidth(final Float width) {
            this.strokeWidth = width;
            return this;
        }
        
        /**
         * Gets the visibility of this object. Default is <code>true</code>.
         * @return Whether this object is visible or not
         */
        public Boolean isVisible() {
            return visible;
        }
        
        /**
         * Sets the visibility of this object.
         * @param visible Whether this object is visible or not
         * @return This object
         */
        public Options visible(final Boolean visible) {
            this.visible = visible;
            return this;
        }
        
        /**
         * Gets the zIndex of this object.
         * @return The zIndex
         */
        public Float getZIndex() {
            return zIndex;
        }
        
        /**
         * Sets the zIndex of this object.
         * @param zIndex The zIndex to set
         * Higher numbers render above lower numbers. If two objects have the same zIndex, the
         * object render order is non-deterministic.
         * @return This object
         */
        public Options zIndex(final Float zIndex) {
            this.zIndex = zIndex;
            return this;
        }

    }
}

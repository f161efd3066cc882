package com.dorvomex.sdk.maps.model;

/**
 * A marker drawn on a map. Map.addMarker creates it from Options.
 */
public interface Marker {

    /**
     * Removes this marker from the map.
     */
    public void remove();

    /**
     * Icon of a marker, given by the url of an image the map loads.
     */
    public static class Icon {
        private String url;

        public Icon url(final String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * Defines optional attributes for <code>Marker</code> objects. All attributes are optional.
     */
    public static class Options {
        private Position position;
        private Icon icon;
        private Double opacity;
        private Boolean clickable;
        private Boolean draggable;
        /**
         * Visible unless changed.
         */
        private Boolean visible = true;
        private Integer zIndex;

        public Options position(final Position position) {
            this.position = position;
            return this;
        }

        public Options icon(final Icon icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Same as icon(new Icon().url(url)).
         */
        public Options icon(final String url) {
            return icon(new Icon().url(url));
        }

        public Options opacity(final Double opacity) {
            this.opacity = opacity;
            return this;
        }

        public Options clickable(final Boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Options draggable(final Boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public Options visible(final Boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Higher numbers render above lower numbers.
         */
        public Options zIndex(final Integer zIndex) {
            this.zIndex = zIndex;
            return this;
        }
    }
}

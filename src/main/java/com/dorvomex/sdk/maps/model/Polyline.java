package com.dorvomex.sdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through positions drawn on a map. Map.addPolyline creates it from Options.
 */
public interface Polyline {

    /**
     * Removes this polyline from the map.
     */
    public void remove();

    /**
     * Defines the positions and optional attributes of a <code>Polyline</code>.
     */
    public static class Options {
        private List<Position> positions = new ArrayList<>();
        /**
         * Stored as "#RRGGBB" like Circle.Options, so alpha is not kept.
         */
        private String strokeColor;
        private Float strokeWidth;

        /**
         * Appends a position to the line.
         */
        public Options add(final Position position) {
            this.positions.add(position);
            return this;
        }

        public Options strokeColor(final int color) {
            this.strokeColor = String.format("#%06X", 0xFFFFFF & color);
            return this;
        }

        public Options strokeWidth(final Float width) {
            this.strokeWidth = width;
            return this;
        }
    }
}

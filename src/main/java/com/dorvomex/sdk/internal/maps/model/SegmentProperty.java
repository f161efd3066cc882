package com.dorvomex.sdk.internal.maps.model;

import com.dorvomex.sdk.R;

/**
 * The icons of a navigation segment by its type: the plain icon, and the icons for a segment that
 * goes up or down a level. Types nothing here knows are shown as walking.
 */
public enum SegmentProperty {
    STARTING("start", R.drawable.nav_icon_start, R.drawable.nav_icon_start, R.drawable.nav_icon_start),
    ENDING("end", R.drawable.nav_icon_end, R.drawable.nav_icon_end, R.drawable.nav_icon_end),
    WALKING("walking", R.drawable.nav_icon_walk, R.drawable.nav_icon_walk, R.drawable.nav_icon_walk),
    SECURITY("security", R.drawable.nav_icon_security, R.drawable.nav_icon_security, R.drawable.nav_icon_security),
    ELEVATOR("elevator", R.drawable.nav_icon_elevator, R.drawable.nav_icon_elevator, R.drawable.nav_icon_elevator),
    ESCALATOR("escalator", R.drawable.nav_icon_escalator_up, R.drawable.nav_icon_escalator_up, R.drawable.nav_icon_escalator_down),
    STAIRS("stairs", R.drawable.nav_icon_stairs_up, R.drawable.nav_icon_stairs_up, R.drawable.nav_icon_stairs_down),
    TRAIN("train", R.drawable.nav_icon_train, R.drawable.nav_icon_train, R.drawable.nav_icon_train);

    private final String type;
    private final int resId;
    private final int resIdUp;
    private final int resIdDown;

    SegmentProperty(String type, int resId, int resIdUp, int resIdDown) {
        this.type = type;
        this.resId = resId;
        this.resIdUp = resIdUp;
        this.resIdDown = resIdDown;
    }

    /**
     * The match ignores case. A null or unknown type gives WALKING, never null.
     */
    public static SegmentProperty getSegmentPropertyByType(String type) {
        for (SegmentProperty segmentProperty : values()) {
            if (segmentProperty.type.equalsIgnoreCase(type)) {
                return segmentProperty;
            }
        }
        return WALKING;
    }

    public int getResId() {
        return resId;
    }

    public int getResIdUp() {
        return resIdUp;
    }

    public int getResIdDown() {
        return resIdDown;
    }
}

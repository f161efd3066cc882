package com.dorvomex.sdk.internal.maps.view;

/**
 * A view controller that can be put on the map's back stack. The map pops the top item on a back
 * press and hands the press to it.
 */
public interface BackStackItem {

    /**
     * @return true when the item handled the back press
     */
    boolean onBackPressed();
}

/*
 * Gives empty bodies for the OneTrust OTEventListener callbacks shown, so subclasses override only
 * the events they need. The nested CookiesScreenClosedListener routes seven banner and
 * preference-center events (hiding, accepting, rejecting or confirming) to one abstract
 * onCookiesScreenClosed callback. Vendor-list, show and per-purpose change events stay no-ops
 * there.
 */
package com.briviza.travelcompanion.util

import com.onetrust.otpublishers.headless.Public.OTEventListener

/**
 * Empty implementation of [OTEventListener] to listen only to needed events.
 */
open class EmptyOTEventListener : OTEventListener() {

    override fun onHideBanner() {}

    override fun onBannerClickedRejectAll() {}

    override fun onBannerClickedAcceptAll() {}

    override fun onPreferenceCenterConfirmChoices() {}

    override fun onPreferenceCenterAcceptAll() {}

    override fun onPreferenceCenterRejectAll() {}

    override fun onHidePreferenceCenter() {}

    override fun onShowBanner() {}
    override fun onHideVendorList() {}
    /**
     * The id and consent values of the change callbacks are ignored here.
     */
    override fun onPreferenceCenterPurposeConsentChanged(id: String?, consent: Int) {}
    override fun onVendorListVendorLegitimateInterestChanged(id: String?, consent: Int) {
    }

    override fun onPreferenceCenterPurposeLegitimateInterestChanged(id: String?, consent: Int) {}

    override fun onVendorConfirmChoices() {}

    override fun onShowPreferenceCenter() {}

    override fun onShowVendorList() {}

    override fun onVendorListVendorConsentChanged(id: String?, consent: Int) {}

    /**
     * Abstract implementation to be notified when cookies screen is closed.
     */
    abstract class CookiesScreenClosedListener : EmptyOTEventListener() {

        /**
         * Seven separate events map to the same callback. A single user action that raises more
         * than one of them therefore reaches onCookiesScreenClosed more than once.
         */
        override fun onHideBanner() = onCookiesScreenClosed()

        override fun onBannerClickedRejectAll() = onCookiesScreenClosed()

        override fun onBannerClickedAcceptAll() = onCookiesScreenClosed()

        override fun onPreferenceCenterConfirmChoices() = onCookiesScreenClosed()

        override fun onPreferenceCenterAcceptAll() = onCookiesScreenClosed()

        override fun onPreferenceCenterRejectAll() = onCookiesScreenClosed()

        override fun onHidePreferenceCenter() = onCookiesScreenClosed()

        /**
         * Called when cookies screen is closed.
         * @note this can be called multiple times.
         */
        abstract fun onCookiesScreenClosed()
    }
}

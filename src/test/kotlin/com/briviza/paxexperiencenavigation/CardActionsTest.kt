/*
 * Drives the timeline's cards under Robolectric and checks what each button or text link sets off:
 * started intents, navigation destinations, toasts, a shared screenshot file and the feedback
 * refresh. Every test calls open first, which fills pax, and card, tap, tapLink, nav and
 * sharedFile all read from that activity. card scrolls the main list to a position and returns
 * that item's views, and tap and tapLink search those views. After each click they call settle, so
 * the outcome is read afterwards.
 */
package com.briviza.paxexperiencenavigation

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.render.view.text.span.NoStyledClickableSpan
import com.briviza.paxexperiencenavigation.ui.render.view.video.VideoPlayerView
import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The actions of the server's cards, from their buttons and text links. */
class CardActionsTest : AppUnderRobolectric() {

    /**
     * Set only by open, so each test must call open before any other helper reads it.
     */
    private lateinit var pax: FragmentActivity

    /**
     * A getter, not a stored value: each read looks up the nav host fragment again through the
     * fragment manager.
     */
    private val nav get() = (pax.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    /** The views of the timeline's card at [position], scrolled to as a swipe does. */
    private fun card(position: Int): List<View> {
        val list = pax.findViewById<RecyclerView>(R.id.mainRecyclerView)
        // smoothScrollToPosition only starts the scroll, so the settle call after it gives the
        // list time to lay out the target item before findViewByPosition reads it.
        list.smoothScrollToPosition(position)
        settle(2000)
        // findViewByPosition returns null for an item that is not laid out, and the !! turns that
        // into a test failure.
        return views(list.layoutManager!!.findViewByPosition(position)!!)
    }

    /** Taps the button labelled [label] on the card at [position]. */
    private fun tap(position: Int, label: String) {
        // first throws when no TextView has exactly this text, so a label must match the rendered
        // text in full, case included.
        var view: View = card(position).first { it is TextView && it.text.toString() == label }
        // The label is often a child of the clickable view, so the loop climbs parents until one
        // has a click listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Taps the link [link] inside a text of the card at [position]; returns the label that its action was given. */
    private fun tapLink(position: Int, link: String): String? {
        // contains matches a substring, so link may sit inside a longer text, and the first
        // TextView holding it is used.
        val text = card(position).filterIsInstance<TextView>().first { it.text.contains(link) }
        val spanned = text.text as Spanned
        // Of all clickable spans, the one whose covered text equals link exactly is picked, so two
        // links in one text are told apart.
        val span = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .first { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == link }
        span.onClick(text)
        settle()
        // Reads the span's private onClick field by reflection; getDeclaredField throws if the
        // span is not a NoStyledClickableSpan.
        val onClick = NoStyledClickableSpan::class.java.getDeclaredField("onClick").apply { isAccessible = true }.get(span)
        // The onClick object holds the action in a field named $action, and its label is returned
        // so the caller can check which action the link carried.
        return (onClick.javaClass.getDeclaredField("\$action").apply { isAccessible = true }.get(onClick) as ActionMeta).label
    }

    private fun open() {
        // Onboarding is marked shown first, so the start does not go to the onboarding screen.
        markOnboardingShown()
        pax = openTimeline(saveTripWithTimeline())
    }

    private fun sharedFile(chooser: Intent): File {
        // A share goes out as a chooser that wraps the real intent, and that inner intent's
        // EXTRA_STREAM holds the file's URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must use the app's file provider authority, and its last path segment is looked
        // up in the external pictures directory; callers check length, which is 0 for a file that
        // does not exist.
        assertEquals("com.briviza.travelcompanion.fileprovider", uri.authority)
        return File(pax.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
    }

    /** Each action does what its class says: intents, destinations, toasts, the share chooser, the refresh with feedback. */
    @Test
    fun eachCardActionDoesWhatItsClassSays() {
        open()
        // Card 1 is the flight card; its map button must start exactly one activity, the indoor
        // navigation one, with the airport code and gate as extras.
        tap(1, "Open the airport map")
        val indoor = startedBy(pax).single()
        assertTrue(indoor.component!!.className.endsWith("IndoorNavigationActivity"))
        assertEquals("PRG" to "Gate C1", indoor.getStringExtra("iata") to indoor.getStringExtra("search"))
        // For this link the action's label equals its visible text, and it starts a geo: intent at
        // the departure airport's coordinates.
        assertEquals("your maps app", tapLink(1, "your maps app"))
        assertTrue(startedBy(pax).single().data.toString().startsWith("geo:50.1008,14.26?q="))
        tap(1, "Nationality")
        assertEquals("The rules shown are those for travellers from Czech Republic.", ShadowToast.getTextOfLatestToast())
        // These three are only tapped, with no assertion of their own; an exception in their
        // handlers would still fail the test.
        listOf("Boarding pass", "Report incident", "Measure your bag").forEach { tap(1, it) }
        tapLink(2, "your browser")
        assertEquals(Uri.parse("https://en.wikipedia.org/wiki/Vienna"), startedBy(pax).single().data)

        // Card 0's share is read only after a further settle(3000).
        tap(0, "Share trip")
        settle(3000)
        assertTrue(sharedFile(startedBy(pax).single()).length() > 0)

        // Sets the feedback stars to 5 before sending, as a user would.
        card(3).filterIsInstance<RatingBar>().single().rating = 5f
        // Kept so the refresh can be checked: the destination stays cardsTimeline, but the back
        // stack entry must be a different object, compared by identity.
        val before = nav.currentBackStackEntry
        tap(3, "Send and refresh")
        settle(3000)
        assertEquals(R.id.cardsTimeline, nav.currentDestination!!.id)
        assertTrue(nav.currentBackStackEntry !== before)
        assertTrue(visibleTexts(pax).contains("Send and refresh"))
        assertEquals("Thank you! Your timeline is up to date.", ShadowToast.getTextOfLatestToast())

        // With no active network, City guide (which opens the web view when online) must show the
        // offline toast and stay on the timeline.
        shadowOf(pax.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(2, "City guide")
        assertEquals(pax.getString(R.string.actions_is_no_available_in_offline), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.cardsTimeline, nav.currentDestination!!.id)
    }

    /** A card opens full screen and shares its screenshot with the action's text. */
    @Test
    fun aCardOpensFullScreenAndSharesItsScreenshot() {
        open()
        tap(1, "Airport")
        // Tapping Airport opens the card full screen on mainFragment, where the airport's full
        // name is shown.
        assertEquals(R.id.mainFragment, nav.currentDestination!!.id)
        assertTrue(visibleTexts(pax).contains("Vaclav Havel Airport Prague"))
        screenshot(pax, "full-screen-card")
        settle(2000)
        // The one started intent is the share chooser, and its inner intent carries the action's
        // text and the screenshot file.
        val chooser = startedBy(pax).single()
        assertEquals("OK640 leaves Vaclav Havel Airport Prague from gate C1.",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(sharedFile(chooser).length() > 0)
    }

    /** The video card and its button open the video full screen. */
    @Test
    fun aVideoCardOpensFullScreen() {
        open()
        // The player view on card 2 opens the video itself; after going back, the card's button
        // must reach the same destination.
        card(2).filterIsInstance<VideoPlayerView>().single().performClick()
        settle()
        assertEquals(R.id.videoViewScreen, nav.currentDestination!!.id)
        assertTrue(pax.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.playerView).player != null)
        // Going back returns to the timeline, so the second path, the button, starts from the same
        // place.
        nav.popBackStack()
        settle()
        tap(2, "Watch full screen")
        assertEquals(R.id.videoViewScreen, nav.currentDestination!!.id)
    }

    /** A webview link opens its page in the app's web view. */
    @Test
    fun aWebviewLinkOpensInTheApp() {
        open()
        tap(2, "City guide")
        assertEquals(R.id.webViewScreen, nav.currentDestination!!.id)
        assertEquals("https://en.wikipedia.org/wiki/Vienna", shadowOf(pax.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The page loads in the app's own WebView and starts no outside activity, unlike the "your
        // browser" link on the same card.
        assertTrue(startedBy(pax).isEmpty())
    }
}

/*
 * Shows one card full-screen, looked up by the id in the navigation arguments, and can offer to
 * share a screenshot of it. onCreate loads the card from the data source, and onCreateView either
 * renders it into the card container through a view controller or, if the lookup failed, shows an
 * error and pops the back stack. When sharing is requested, onViewCreated schedules a delayed
 * capture that draws the container into a JPEG and opens a send chooser. Closing that chooser
 * closes the fragment. Resume and pause are forwarded to the render context, and onDestroyView
 * cancels any pending share and destroys the controller.
 */
package com.briviza.paxexperiencenavigation.ui.fullscreencard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.utils.UiUtils
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.data.PaxNavigationDataSource
import com.briviza.paxexperiencenavigation.ui.render.ControllerRegister
import com.briviza.paxexperiencenavigation.ui.render.LayoutConfig
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.UISingleJobExecutor
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.ui.render.view.ViewControllerFactoryProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

class FullScreenCardFragment : Fragment() {

    companion object {
        private val LAYOUT = R.layout.full_screen_card_fragment

        /**
         * The delay is in milliseconds. The capture runs when it ends, so the container must have
         * a non-zero size by then, or Bitmap.createBitmap throws.
         */
        private const val SHOW_SHARE_MENU_DELAY = 1500L
        /**
         * Matched in onActivityResult to tell the chooser's return from other results.
         */
        private const val SHARE_INTENT_REQUEST_CODE = 98
        private const val BITMAP_COMPRESS_QUALITY = 90
        private const val CACHING_IMAGE_FILE_NAME = "share_image.jpeg"
        /**
         * Passed to FileProvider.getUriForFile, which only accepts an authority declared for a
         * provider in the manifest.
         */
        private const val USER_AUTHORITY = "com.briviza.travelcompanion.fileprovider"
        private const val LOG_TAG = "FullScreenCard"
    }

    private val args: FullScreenCardFragmentArgs by navArgs()
    /**
     * Resolved through the global Koin component, while the next two fields use the fragment's
     * inject extension.
     */
    private val actionResolver: CardActionResolver by KoinJavaComponent.inject(CardActionResolver::class.java)
    private val controllerFactoryProvider: ViewControllerFactoryProvider by inject()
    private val dataSource: PaxNavigationDataSource by inject()
    private val controllerRegister = ControllerRegister()
    /**
     * Lazy, so actionResolver is first resolved when the render context is first used. The one
     * instance is shared by card rendering and the visibility notifications.
     */
    private val renderContext: RenderContext by lazy {
        RenderContext(LayoutConfig(true, true), actionResolver, controllerRegister)
    }

    /**
     * Stays null when the lookup fails; onViewCreated checks it so no share is scheduled for a
     * missing card.
     */
    private var fullScreenCard: Card? = null
    private var cardViewController: ViewController? = null
    /**
     * Posts run on the main thread; onDestroyView clears every pending callback.
     */
    private val shareHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The card is fetched before any view exists, so onCreateView can decide between rendering
        // and the error path.
        fullScreenCard = dataSource.getCard(args.argumentBundle.cardId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(LAYOUT, container, false)
        val cardContainer = mainView.findViewById<ViewGroup>(R.id.cardContainer)

        fullScreenCard?.let {
            createCardView(it)
                .let { view ->
                    val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    // Leaves the rendered card as the container's only child, filling it in both
                    // directions.
                    cardContainer.removeAllViews()
                    cardContainer.addView(view, layoutParams)
                }
        } ?: run {
            // Called during onCreateView, so the toast and back-stack pop happen before the view
            // is ever shown.
            cardByIdNotFound(args.argumentBundle.cardId)
        }

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.closeCardButton).setOnClickListener { closeFragment() }

        // Both conditions are required: no card means nothing to capture.
        if (fullScreenCard != null && args.argumentBundle.shouldShare) {
            shareHandler.postDelayed({ shareContent() }, SHOW_SHARE_MENU_DELAY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment closes on any result code, so a share-requested visit ends once the chooser
        // returns.
        if (requestCode == SHARE_INTENT_REQUEST_CODE) {
            closeFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        renderContext.notifyViewStateChanged(ViewStateListener.State.VISIBLE)
    }

    override fun onPause() {
        super.onPause()
        renderContext.notifyViewStateChanged(ViewStateListener.State.HIDDEN)
    }

    override fun onDestroyView() {
        // Without this, a share posted before the view is destroyed would later call requireView
        // and throw.
        shareHandler.removeCallbacksAndMessages(null)
        cardViewController?.destroyView()
        super.onDestroyView()
    }

    /**
     * Builds a controller from the card body and the data source's styles, keeps it for
     * destroyView, takes its view, and only then drains the render context's delayed job queue.
     */
    private fun createCardView(card: Card): View {
        return RenderViewUtils.createViewController(
            requireContext(),
            renderContext,
            controllerFactoryProvider,
            dataSource.styles,
            card.body
        )
            .also { cardViewController = it }!!
            .view
            .also { UISingleJobExecutor(renderContext.delayedJobQueue).runAll() }
    }

    /**
     * Logs the missing id, shows the default error message and leaves the screen.
     */
    private fun cardByIdNotFound(cardId: String) {
        Log.e(LOG_TAG, "Failed to open full screen card. Card with id='$cardId' not found!")
        Toast.makeText(requireContext(), R.string.error_default_message, Toast.LENGTH_LONG).show()
        closeFragment()
    }

    private fun shareContent() {
        share(args.argumentBundle.shareText, getScreenShotUri())
    }

    /**
     * Writes the screenshot to a fixed file name in the app's external Pictures directory, so each
     * share overwrites the last one. An IOException yields null, and share then sends only the
     * text.
     */
    private fun getScreenShotUri(): Uri? {
        val bitmap = createScreenShot()

        return try {
            val imagePath = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), CACHING_IMAGE_FILE_NAME)
            val fileOutputStream = FileOutputStream(imagePath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_QUALITY, fileOutputStream)
            fileOutputStream.close()

            // Below API 23 a plain file URI is returned; from API 23 on, a FileProvider content
            // URI is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Uri.fromFile(imagePath)
            } else {
                FileProvider.getUriForFile(requireContext(), USER_AUTHORITY, imagePath)
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Can not to save bitmap", e)
            null
        }
    }

    private fun createScreenShot(): Bitmap {
        // The close button is hidden while the container is drawn so it stays out of the image,
        // then shown again.
        with(UiUtils) { requireView().findViewById<ImageButton>(R.id.closeCardButton).hide() }
        // The bitmap uses the container's current laid-out size. For example, 1080×1920 gives a
        // bitmap of that size.
        val bitmap = Bitmap.createBitmap(requireView().findViewById<FrameLayout>(R.id.cardContainer).width,
            requireView().findViewById<FrameLayout>(R.id.cardContainer).height,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        with(requireView().findViewById<FrameLayout>(R.id.cardContainer)) {
            this.draw(canvas)
        }

        with(UiUtils) { requireView().findViewById<ImageButton>(R.id.closeCardButton).show() }
        return bitmap
    }

    private fun share(text: String?, imageUri: Uri?) {
        val intent = Intent()
        intent.apply {
            action = Intent.ACTION_SEND
            text?.let { txt ->
                putExtra(Intent.EXTRA_TEXT, txt)
                type = "text/plain"
            }
            imageUri?.let { uri ->
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/*"
            }
        }

        // The chooser has no title; it is started for a result so that onActivityResult can close
        // the fragment.
        Intent.createChooser(intent, null)
            .also { startActivityForResult(it, SHARE_INTENT_REQUEST_CODE) }
    }

    private fun closeFragment() {
        findNavController().popBackStack()
    }
}

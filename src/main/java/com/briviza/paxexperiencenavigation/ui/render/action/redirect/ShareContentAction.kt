/*
 * Opens the system share chooser with text and, optionally, an image taken from the action's
 * parameters. With no image, it shares at once. Otherwise it shows the loader and loads the image
 * as a bitmap with Glide into ShareTarget. The bitmap is then written to a JPEG in the app's
 * external pictures folder and shared through a file Uri. Every path that ends in share hides the
 * loader first. A failed load or save falls back to sharing text alone.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import com.briviza.core.glide.GlideApp
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.Loader
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareContentAction(
    private val context: Context,
    private val loader: Loader
) : RedirectCardAction {

    companion object {
        private const val LOG_TAG = "ShareContentAction"
        private const val SHARING_TEXT_PARAMETER = "sharingText"
        private const val SHARING_IMAGE_PARAMETER = "sharingImage"
        private const val CACHING_IMAGE_FILE_NAME = "share_image.jpeg"
        /**
         * JPEG quality on Bitmap.compress's 0–100 scale.
         */
        private const val BITMAP_COMPRESS_QUALITY = 90
        /**
         * Must match a FileProvider authority declared in the app manifest, or
         * FileProvider.getUriForFile throws IllegalArgumentException.
         */
        private const val USER_AUTHORITY = "com.briviza.travelcompanion.fileprovider"
    }

    override fun execute(actionMeta: ActionMeta) {
        val sharingText = actionMeta.actionDescription.parameters.get(SHARING_TEXT_PARAMETER)
        val sharingImage = actionMeta.actionDescription.parameters.get(SHARING_IMAGE_PARAMETER)
        prepareToShare(sharingText, sharingImage)
    }

    private fun prepareToShare(
        sharingText: String?,
        sharingImage: String?
    ) {
        // A null or empty image parameter skips Glide and the loader entirely.
        if (sharingImage.isNullOrEmpty())
            share(sharingText, null)
        else {
            loader.showLoader()
            GlideApp.with(context)
                .asBitmap()
                .load(sharingImage)
                .into(
                    ShareTarget(sharingText)
                )
        }

    }

    /**
     * An inner class, so Glide callbacks can reach the outer loader and share.
     */
    private inner class ShareTarget(private val sharingText: String?) : CustomTarget<Bitmap>() {

        override fun onLoadCleared(placeholder: Drawable?) {
            loader.hideLoader()
        }

        /**
         * Load failure still opens the chooser, with text only.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            loader.hideLoader()
            share(sharingText, null)
        }

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            // On a failed save, tryToSaveBitmap has already hidden the loader and shared text.
            // Returning here stops a second chooser from opening.
            if (!tryToSaveBitmap(resource, sharingText)) return
            val uri = getCashedImageUri()
            loader.hideLoader()
            share(sharingText, uri)
        }
    }

    /**
     * Always writes the same file name, so each share overwrites the previous cached image.
     */
    private fun tryToSaveBitmap(resource: Bitmap, sharingText: String?): Boolean {
        return try {
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                CACHING_IMAGE_FILE_NAME
            )
            val stream = FileOutputStream(file)
            resource.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_QUALITY, stream)
            stream.close()
            true
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Can not to save bitmap", e)
            loader.hideLoader()
            share(sharingText, null)
            false
        }
    }

    /**
     * Must rebuild exactly the path tryToSaveBitmap wrote to.
     */
    private fun getCashedImageUri(): Uri {
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            CACHING_IMAGE_FILE_NAME
        )

        // Below API 23 a plain file Uri is used; from API 23 on, a content Uri comes from
        // FileProvider.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Uri.fromFile(file)
        } else {
            FileProvider.getUriForFile(context, USER_AUTHORITY, file)
        }
    }

    private fun share(sharingText: String?, sharingImageUri: Uri?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND

        if (sharingText != null) {
            intent.putExtra(Intent.EXTRA_TEXT, sharingText)
            intent.type = "text/plain"
        }

        if (sharingImageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, sharingImageUri)
            intent.type = "image/*"
        }

        val chooser = Intent.createChooser(intent, null)
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooser)
    }
}

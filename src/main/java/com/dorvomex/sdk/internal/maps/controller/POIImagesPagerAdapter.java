/*
 * Feeds a list of image URLs to a RecyclerView-based pager for the POI photo carousel. Each holder
 * loads its URL with Glide into a rounded image, showing a spinner and loading text until the load
 * ends. On failure it shows an error view with a no-internet or no-photo message. When there are
 * several images it shows an "x of y" label. When the first of several images loads, it asks the
 * owning POIImagesViewController to show its images hint.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.view.Fader;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.List;

public class POIImagesPagerAdapter extends RecyclerView.Adapter<POIImagesPagerAdapter.POIImageViewHolder> {

	private POIImagesViewController poiImagesViewController;
	private List<String> imageURLs;

	public POIImagesPagerAdapter(POIImagesViewController poiImagesViewController, List<String> imageURLs) {
		this.poiImagesViewController = poiImagesViewController;
		this.imageURLs = imageURLs;
	}

	@Override
	public POIImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_poi_view_image_item_layout, parent, false);
		POIImageViewHolder viewHolder = new POIImageViewHolder(view);
		// The theme is applied once per holder at creation; recycled holders keep it.
		viewHolder.setTheme(poiImagesViewController.theme);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(POIImageViewHolder holder, int position) {
		// Passes the position and total count so the holder can decide on the hint and the label.
		holder.bind(imageURLs.get(position), position, getItemCount());
	}

	@Override
	public int getItemCount() {
		return imageURLs.size();
	}

	class POIImageViewHolder extends RecyclerView.ViewHolder {

		private final ImageView poiPhotoImageView;
		private final ProgressBar imageLoadingSpinner;
		private final ImageView imageErrorView;
		private final TextView imageLoadingText;
		private final TextView poiImagesLabel;
		private final Fader poiImagesLabelFader;
		Theme theme;

		POIImageViewHolder(View itemView) {
			super(itemView);
			poiPhotoImageView = itemView.findViewById(R.id.poiPhotoImageView);
			imageLoadingSpinner = itemView.findViewById(R.id.imageLoadingSpinner);
			imageErrorView = itemView.findViewById(R.id.imageErrorView);
			imageLoadingText = itemView.findViewById(R.id.imageLoadingText);
			poiImagesLabel = itemView.findViewById(R.id.poiImagesLabel);
			poiImagesLabelFader = new Fader(poiImagesLabel);
		}

		void bind(String imageURL, int imageIndex, int imageCount) {

			boolean shouldShowHint = (imageIndex == 0 && imageCount > 1);
			GlideListener glideListener = new GlideListener(shouldShowHint);

			// Reset to the loading state on every bind, because recycled holders may still show
			// the previous item's error state.
			imageLoadingText.setVisibility(View.VISIBLE);
			imageLoadingText.setText(R.string.ll_poi_photo_loading);
			imageLoadingSpinner.setVisibility(View.VISIBLE);
			imageErrorView.setVisibility(View.GONE);

			// imageURL must be non-null, since isEmpty is called on it directly.
			if(!imageURL.isEmpty()) {
				float currentXDPI = itemView.getResources().getDisplayMetrics().xdpi;
				float designTargetXDPI = (float) DisplayMetrics.DENSITY_DEFAULT;
				// Scales a radius of 12 by the screen's horizontal dpi over the 160 dpi baseline;
				// for example, an xdpi of 320 gives 12 * 2 = 24 pixels.
				int roundedCornerRadiusPixels = Math.round(12 * (currentXDPI / designTargetXDPI));

				RequestBuilder<Drawable> requestBuilder = Glide.with(itemView.getContext()).load(imageURL);
				// The same drawable is the placeholder while loading and the error image on
				// failure; the listener updates the loading, error and hint views.
				requestBuilder
						.apply(RequestOptions.placeholderOf(R.drawable.ll_poi_view_photo_na))
						.apply(RequestOptions.errorOf(R.drawable.ll_poi_view_photo_na))
						.transform(new RoundedCorners(roundedCornerRadiusPixels))
						.listener(glideListener)
						.into(poiPhotoImageView);
			} else {
				// Clearing cancels any load still bound to this recycled image view, so it cannot
				// overwrite the placeholder set next.
				Glide.with(itemView.getContext()).clear(poiPhotoImageView);
				poiPhotoImageView.setImageResource(R.drawable.ll_poi_view_photo_na);
				errorLoadingPhoto();
			}

			populatePoiImageLabel(imageIndex, getItemCount());
		}

		void populatePoiImageLabel(int imageIndex, int imageCount) {
			if(imageCount > 1) {
				// The index is made 1-based: the first of three images passes 1 and 3 to the
				// string.
				String imagesLabelText = itemView.getResources().getString(R.string.ll_poi_photo_x_of_y, (imageIndex + 1), imageCount);
				poiImagesLabel.setText(imagesLabelText);
				poiImagesLabelFader.show();
			} else {
				poiImagesLabelFader.hide();
			}
		}

		private void errorLoadingPhoto() {
			imageErrorView.setVisibility(View.VISIBLE);
			// The message depends on connectivity at the moment of failure: no internet when the
			// network is unavailable, otherwise no photo.
			if(!Util.isNetworkAvailable(itemView.getContext())) {
				imageLoadingText.setText(R.string.noInternet);
			} else {
				imageLoadingText.setText(R.string.noPhoto);
			}
			imageLoadingSpinner.setVisibility(View.GONE);
		}

		private void setTheme(Theme theme) {
			this.theme = theme;
			theme();
		}

		private void theme() {
			imageLoadingSpinner.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.loader.color.background"));
			imageLoadingSpinner.invalidate();
			imageErrorView.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.error.color.background"));
			imageErrorView.invalidate();
			DefaultTheme.textView(imageLoadingText, theme, "view.poi.carousel.loading");
			DefaultTheme.textViewWithFixedBackground(poiImagesLabel, theme, "view.poi.carousel.label");
		}

		private class GlideListener implements RequestListener<Drawable> {

			private final boolean showHint;

			public GlideListener(boolean showHint) {
				this.showHint = showHint;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				errorLoadingPhoto();
				// Returning false lets Glide go on to set the error drawable on the target.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				if (showHint) {
					// The controller's hinter decides whether the hint actually appears.
					poiImagesViewController.showPOIImagesHint();
				}
				imageLoadingText.setVisibility(View.GONE);
				imageLoadingSpinner.setVisibility(View.GONE);
				imageErrorView.setVisibility(View.GONE);
				// Returning false lets Glide put the loaded drawable into the image view itself.
				return false;
			}
		}
	}
}

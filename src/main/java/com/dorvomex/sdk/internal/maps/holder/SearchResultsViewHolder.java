package com.dorvomex.sdk.internal.maps.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.maps.model.SearchResult;

/**
 * Base of the search result rows. Subclasses look up their title text view and, where the row has
 * one, their separator; a row without a separator ignores show and hide. The whole row is the
 * click target; clicks do nothing unless a subclass handles them.
 */
public abstract class SearchResultsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected TextView titleTextView;
    protected View separator;

    public SearchResultsViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract void onBindModel(SearchResult searchResult);

    @Override
    public void onClick(View v) {
    }

    protected void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void showSeparator() {
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
    }

    public void hideSeparator() {
        if (separator != null) {
            separator.setVisibility(View.INVISIBLE);
        }
    }
}

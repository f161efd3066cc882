/*
 * Runs one horizontal picker: a title and a RecyclerView whose items come from a list of
 * ScheduleComponentOption. That list is the shared state. The adapter reads it on every bind,
 * setScheduleComponentOptions swaps it and refreshes, and a tap on a tapable item rewrites it so
 * only the tapped option is selected before that option's own listener runs. Each option supplies
 * its layout, label, theme keys and extra styling, and the theme field is read at bind time.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOption;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOptionUnavailable;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.ArrayList;
import java.util.List;

class ScheduleComponentViewController {

    /**
     * Package-visible and replaced by reference in setScheduleComponentOptions; tap handling calls
     * set on it, so the list passed in must support set.
     */
    List<ScheduleComponentOption> scheduleComponentOptions = new ArrayList<>();
    private ViewGroup meetingReservationScheduleComponentParentLayout;
    /**
     * A string resource id passed to setText, not the text itself.
     */
    private int meetingComponentTitle;
    private TextView meetingReservationHorizontalPickerTitleTextView;
    private RecyclerView meetingReservationScheduleComponentRecyclerView;
    private Theme theme;

    ScheduleComponentViewController(ViewGroup meetingReservationScheduleComponentParentLayout, int meetingComponentTitle) {
        this.meetingReservationScheduleComponentParentLayout = meetingReservationScheduleComponentParentLayout;
        this.meetingComponentTitle = meetingComponentTitle;

        meetingReservationHorizontalPickerTitleTextView = (TextView) meetingReservationScheduleComponentParentLayout.findViewById(R.id.meetingReservationHorizontalPickerTitleTextView);
        meetingReservationScheduleComponentRecyclerView = (RecyclerView) meetingReservationScheduleComponentParentLayout.findViewById(R.id.meetingReservationScheduleComponentRecyclerView);

        init();
    }

    private void init() {
        meetingReservationHorizontalPickerTitleTextView.setText(meetingComponentTitle);

        // The divider drawable serves as horizontal spacing between items.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(meetingReservationScheduleComponentRecyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecorator.setDrawable(meetingReservationScheduleComponentRecyclerView.getResources().getDrawable(R.drawable.ll_divider_item_decoration_spacer, null));
        meetingReservationScheduleComponentRecyclerView.addItemDecoration(itemDecorator);

        meetingReservationScheduleComponentRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The view type is the option's layout resource id and is inflated directly, so
                // options sharing a layout share recycled holders.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new ScheduleComponentViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ScheduleComponentViewHolder scheduleComponentViewHolder = (ScheduleComponentViewHolder) holder;
                // A fresh view model wraps the option on each bind.
                scheduleComponentViewHolder.bindData(new ScheduleComponentViewModel(scheduleComponentOptions.get(position)));
            }

            @Override
            public int getItemCount() {
                return scheduleComponentOptions.size();
            }

            @Override
            public int getItemViewType(int position) {
                return scheduleComponentOptions.get(position).getItemViewType();
            }
        });
    }

    public List<ScheduleComponentOption> getScheduleComponentOptions() {
        return scheduleComponentOptions;
    }

    public void setScheduleComponentOptions(List<ScheduleComponentOption> scheduleComponentOptions) {
        this.scheduleComponentOptions = scheduleComponentOptions;
        // The whole adapter is refreshed because the new list may differ in size and order.
        this.meetingReservationScheduleComponentRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Scrolls to the first option that is not a ScheduleComponentOptionUnavailable; an empty or
     * all-unavailable list causes no scroll. Example: unavailable, unavailable, open scrolls to
     * position 2.
     */
    public void scrollToFirstNotUnavailable() {
        for (int i = 0; i < scheduleComponentOptions.size(); i++) {
            if (! (scheduleComponentOptions.get(i) instanceof ScheduleComponentOptionUnavailable)) {
                meetingReservationScheduleComponentRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    class ScheduleComponentViewModel {
        private ScheduleComponentOption scheduleComponentOption;

        public ScheduleComponentViewModel(ScheduleComponentOption scheduleComponentOption) {
            this.setScheduleComponentOption(scheduleComponentOption);
        }

        public ScheduleComponentOption getScheduleComponentOption() {
            return scheduleComponentOption;
        }

        public void setScheduleComponentOption(ScheduleComponentOption scheduleComponentOption) {
            this.scheduleComponentOption = scheduleComponentOption;
        }
    }

    class ScheduleComponentViewHolder extends RecyclerView.ViewHolder {
        public ScheduleComponentViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Styling comes from theme keys supplied by the option, and applyAdditionalStyling then
         * lets the option adjust the text view further.
         */
        public void bindData(final ScheduleComponentViewModel viewModel) {
            View scheduleComponentView = itemView;

            TextView itemTextView = (TextView) scheduleComponentView.findViewById(R.id.meetingReservationScheduleComponentTextView);
            String scheduleComponentLabel = viewModel.getScheduleComponentOption().getScheduleComponentLabel();
            itemTextView.setText(scheduleComponentLabel);

            // Uses the theme field as it is at bind time; items already on screen keep their old
            // styling until rebound.
            DefaultTheme.textView(itemTextView, theme, viewModel.getScheduleComponentOption().getTextViewThemeString());
            DefaultTheme.roundedButtonWithBorder(theme, scheduleComponentView, viewModel.getScheduleComponentOption().getComponentBackgroundTintThemeString(), viewModel.getScheduleComponentOption().getComponentBackgroundStrokeThemeString());

            viewModel.getScheduleComponentOption().applyAdditionalStyling(itemTextView);

            scheduleComponentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer tied to a list position, so the
                    // tap is ignored.
                    int adapterPosition = getAdapterPosition();
                    if (viewModel.getScheduleComponentOption().isTapable() && RecyclerView.NO_POSITION != adapterPosition) {
                        // Every option is swapped for its unselected form, then the tapped slot
                        // gets the selected form of the bound option. For example, tapping
                        // position 3 while position 1 was selected leaves only position 3
                        // selected.
                        for (int i = 0; i < scheduleComponentOptions.size(); i++) {
                            scheduleComponentOptions.set(
                                i,
                                scheduleComponentOptions.get(i).changeSelectedToUnselected()
                            );
                        }
                        scheduleComponentOptions.set(
                            adapterPosition,
                            viewModel.getScheduleComponentOption().changeUnselectedToSelected()
                        );

                        // Rebinds all items so both the previous and the new selection redraw.
                        meetingReservationScheduleComponentRecyclerView.getAdapter().notifyDataSetChanged();

                        View.OnClickListener onClickListener = viewModel.getScheduleComponentOption().getOnClickListener();
                        if (null != onClickListener) {
                            onClickListener.onClick(itemView); // to call the onClickListener within the ScheduleComponentOption subclass
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the title is restyled now; list items pick up the theme when they are next bound.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    private void theme() {
        DefaultTheme.textView(meetingReservationHorizontalPickerTitleTextView, theme, "view.poi.meeting_room.schedule_component.title");
    }
}

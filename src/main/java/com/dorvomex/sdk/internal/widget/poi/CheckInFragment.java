/*
 * A dialog fragment that lets the user choose a guest count and submit a check-in for one point of
 * interest, then either replaces itself with a confirmation fragment or shows an error alert.
 * Callers hand it the POI, theme and check-in config through the setters before it is shown.
 * onCreateView binds the views and click handlers, and onStart fills in texts from the POI and
 * config, sizes the window and applies the theme. Tapping the check-in button shows a loading
 * overlay and calls the shared POI check-in service with the POI's "checkin" attribute and the
 * chosen guest count. Success hands the result data to the confirmation fragment, while failure
 * shows a non-cancelable alert whose OK button closes this dialog.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POICheckin;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.Map;

public class CheckInFragment extends DialogFragment {
    private POI poi;
    private Theme mTheme;


    private TextView headerText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView locationText;
    private TextView terminalText;
    private TextView gateText;
    private TextView guestText;
    private TextView guestCountText;
    private Button checkInButton;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private FrameLayout headerView;
    private RelativeLayout rootView;
    private RelativeLayout loadingView;
    /**
     * Guest count sent with the check-in; the minus and plus handlers keep it between 0 and
     * maxGuests.
     */
    private int guestCount = 0;
    /**
     * Upper bound for guestCount; starts at 2 and is replaced by setCheckinConfig from the
     * "maxGuests" key.
     */
    private int maxGuests = 2;
    /**
     * String settings read under the keys checkinTitle, checkinMessage, guestMessage and
     * maxGuests; the map is also passed on to the confirmation fragment.
     */
    private Map<String,String> checkinConfig;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.ll_poi_view_checkin, container, false);
        rootView = view;

        headerView = (FrameLayout)view.findViewById(R.id.frameLayout);
        headerText = (TextView)view.findViewById(R.id.checkInHeader);
        titleText = (TextView)view.findViewById(R.id.titleText);
        descriptionText = (TextView)view.findViewById(R.id.descriptionText);
        locationText = (TextView)view.findViewById(R.id.locationText);
        terminalText = (TextView)view.findViewById(R.id.terminalText);
        gateText = (TextView)view.findViewById(R.id.gateText);
        guestText = (TextView)view.findViewById(R.id.guestText);
        guestCountText = (TextView)view.findViewById(R.id.guestCountText);
        checkInButton = (Button)view.findViewById(R.id.checkInButton);

        loadingView = (RelativeLayout)view.findViewById(R.id.loadingView);
        // The overlay stays hidden until checkIn shows it, and both service callbacks hide it
        // again.
        loadingView.setVisibility(View.INVISIBLE);

        // Runs only after guestCountText is bound, so the counter shows the current count (0 on a
        // fresh instance) from the start.
        updateGuestCountText();

        minusButton = (ImageButton)view.findViewById(R.id.minusButton);
        plusButton = (ImageButton)view.findViewById(R.id.plusButton);
        // Looks up the same id as checkInButton, so the click handler below lands on the themed
        // check-in button.
        Button okButton = (Button)view.findViewById(R.id.checkInButton);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count stops at zero: at 0 a tap leaves it at 0, though the text is refreshed
                // anyway.
                if(guestCount>0){
                    --guestCount;
                }
                updateGuestCountText();

            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count stops at maxGuests: with the default of 2, taps go 0, 1, 2 and then
                // stay at 2.
                if(guestCount<maxGuests){
                    ++guestCount;
                }
                updateGuestCountText();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android only accepts requestFeature before the window has content, and at this point the
        // dialog has none yet; dropping the title bar leaves the layout's own header as the only
        // heading.
        dialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a POI, the terminal and gate fields keep whatever text the layout gives them.
        if(poi!=null){
            terminalText.setText(poi.getBuilding());
            gateText.setText(poi.getGate());
        }
        // Without a config map, the title, description and guest label keep their layout text;
        // with one, each missing key falls back to a built-in string instead.
        if(checkinConfig != null) {
            if (checkinConfig.get("checkinTitle") != null) {
                titleText.setText(checkinConfig.get("checkinTitle"));
            } else {
                titleText.setText("Skyway Lounge Mobile Entry");
            }

            if (checkinConfig.get("checkinMessage") != null) {
                descriptionText.setText(checkinConfig.get("checkinMessage"));
            } else {
                descriptionText.setText("Skip the line and breeze through the Skyway Lounge by using the Mobile Entry feature. Now available at most of our U.S. Skyway Lounge.");
            }

            if (checkinConfig.get("guestMessage") != null) {
                guestText.setText(checkinConfig.get("guestMessage"));
            } else {
                guestText.setText("Guests with you:");
            }
        }

        // Bigger width and height for checkin dialog
        Dialog dialog = getDialog();
        // The dialog window exists by onStart, so it can be stretched to fill the screen; the
        // transparent window background leaves the root view's own background as the only one
        // visible.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs on every start, after the views are bound in onCreateView and the texts above are
        // set.
        applyTheme();
    }


    private void applyTheme() {
        // With no theme, the layout's own colours, fonts and sizes remain.
        if (mTheme == null){
            return;
        }

        rootView.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkin.color.background"));
        headerView.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkin.header.color.background"));

        headerText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.header.color.text").intValue());
        headerText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.header.font.name"));
        headerText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.header.font.size"));

        titleText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.title.color.text").intValue());
        titleText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.title.font.name"));
        titleText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.title.font.size"));

        descriptionText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.detail.color.text").intValue());
        descriptionText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.detail.font.name"));
        descriptionText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.detail.font.size"));

        // The location, terminal, gate and guest label texts share the detail text colour, but
        // each reads its own font keys, except the guest label, which reuses the location font
        // keys.
        locationText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.detail.color.text").intValue());
        locationText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.location.font.name"));
        locationText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.location.font.size"));

        terminalText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.detail.color.text").intValue());
        terminalText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.terminal.font.name"));
        terminalText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.terminal.font.size"));

        gateText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.detail.color.text").intValue());
        gateText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.gate.font.name"));
        gateText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.gate.font.size"));

        guestText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.detail.color.text").intValue());
        guestText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.location.font.name"));
        guestText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.location.font.size"));

        guestCountText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.guestcount.color.text").intValue());
        guestCountText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.guestcount.font.name"));
        guestCountText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.guestcount.font.size"));

        checkInButton.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkin.button.color.background"));
        checkInButton.setTextColor(mTheme.getPropertyAsColor("view.poi.checkin.button.color.text").intValue());
        checkInButton.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkin.button.font.name"));
        checkInButton.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkin.button.font.size"));


        // Both stepper icons are tinted with the guest count text colour; SRC_ATOP keeps each
        // icon's shape and alpha but replaces its colour.
        minusButton
                .getDrawable()
                .setColorFilter(new PorterDuffColorFilter(mTheme.getPropertyAsColor("view.poi.checkin.guestcount.color.text").intValue(), PorterDuff.Mode.SRC_ATOP));

        plusButton
                .getDrawable()
                .setColorFilter(new PorterDuffColorFilter(mTheme.getPropertyAsColor("view.poi.checkin.guestcount.color.text").intValue(), PorterDuff.Mode.SRC_ATOP));


    }

    /**
     * checkIn and showConfirmation read the POI without a null check, so it must be set before the
     * check-in button is tapped.
     */
    public void setPoi(POI poiInfo){
        poi = poiInfo;
    }

    /**
     * The map is read immediately, so it must not be null; for example "4" gives 4 guests, while a
     * missing key or an unparsable value such as "four" gives the default 2.
     */
    public void setCheckinConfig(Map<String, String> config) {
        checkinConfig = config;
        if (checkinConfig.get("maxGuests") != null) {
            try
            {
                maxGuests = Integer.parseInt(checkinConfig.get("maxGuests"));
            }
            catch(Exception e)
            {
                maxGuests = 2;
            }

        } else {
            maxGuests = 2;
        }
    }

    private void checkIn(){

        //display loading spinner
        loadingView.setVisibility(View.VISIBLE);

        // The service id comes from the POI's additional attributes under "checkin" and is cast to
        // String.
        String checkinId = (String)poi.getAdditionalAttributes().get("checkin");

        // Sends the guest count as it is at the moment of the tap; the listener reports either
        // result data or a title and message for an error.
        Configuration.shared.getPOICheckin().poiCheckin(checkinId, guestCount , new POICheckin.POICheckinListener() {
            @Override
            public void onPOICheckinSuccess(final Map<String,String> checkinData) {
                loadingView.setVisibility(View.INVISIBLE);
                // The overlay is hidden first so it does not stay up while the confirmation is
                // opened.
                showConfirmation(checkinData);
            }

            @Override
            public void onPOICheckinFailure(final String title, final String message) {
                loadingView.setVisibility(View.INVISIBLE);
                showCheckinFailureDialog(title,message);
            }
        });
    }


    private void showCheckinFailureDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing the alert also dismisses the check-in dialog, so a failure ends the
                // whole flow.
                dialog.cancel();
                dismiss();
            }
        });

        // Back and outside taps are ignored, so only OK can close the alert, and that guarantees
        // the dismiss above.
        builder.setCancelable(false);

        builder.show();
    }

    private void updateGuestCountText(){
        guestCountText.setText(Integer.toString(guestCount));
    }

    private void showConfirmation(Map<String,String> data){
        // The confirmation gets the same theme and config, the result data and the POI's gate
        // before it is added.
        final CheckInConfirmationFragment confirmFrag = new CheckInConfirmationFragment();
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();

        confirmFrag.setTheme(mTheme);
        confirmFrag.setCheckinData(data);
        confirmFrag.setCheckinConfig(checkinConfig);
        confirmFrag.setGate(poi.getGate());
        // The confirmation is added by tag with no container, and this fragment is removed in the
        // same transaction, so one commit swaps the two dialogs.
        transaction.add(confirmFrag, "checkinconfirm");

        transaction.remove(this);
        transaction.commit();
    }

    /**
     * The theme takes effect in the next onStart, so set it before the dialog is shown.
     */
    public void setTheme(Theme theme){
        mTheme = theme;
    }
}

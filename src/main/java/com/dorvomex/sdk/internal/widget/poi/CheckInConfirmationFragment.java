/*
 * Shows a full-screen dialog confirming a check-in, with a code, a name, a gate, the current date
 * and time, and a title and message, optionally styled by a theme. Callers pass data, config, gate
 * and theme through the setters before showing it. onCreateView inflates the layout and caches its
 * views, and onStart fills them and applies the theme each time the dialog starts. The data,
 * config and gate are written to the saved-instance bundle and read back in onCreate, while the
 * theme lives only in memory.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.Theme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckInConfirmationFragment extends DialogFragment {

    /**
     * onStart reads the "code" and "name" entries from this map, so it must be non-null by then.
     */
    private Map<String, String> checkinData;
    /**
     * Optional map with the keys "confirmationTitle" and "confirmationMessage". When the map is
     * null, the title and description keep whatever text the layout supplies.
     */
    private Map<String, String> checkinConfig;
    private String gate;
    /**
     * Optional styling, where null keeps the layout's own look. It is not put in the bundle, so
     * after re-creation it stays null unless setTheme is called again.
     */
    private Theme mTheme;
    /**
     * These view fields are assigned in onCreateView and used by onStart and applyTheme, which the
     * fragment lifecycle runs after the view exists.
     */
    private RelativeLayout rootView;
    private FrameLayout headerView;
    private TextView headerText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView codeText;
    private TextView nameText;
    private TextView dateText;
    private TextView timeText;
    private TextView gateText;
    private Button doneButton;


    /**
     * The framework re-creates fragments through this public no-argument constructor, which is why
     * the data arrives through setters and the bundle.
     */
    public CheckInConfirmationFragment() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle exists only on re-creation. On first creation the fields keep the values given
        // to the setters.
        if (savedInstanceState != null) {
            // This unchecked cast holds because onSaveInstanceState writes these entries as
            // HashMap<String, String>.
            this.checkinData = (Map<String, String>) savedInstanceState.getSerializable("checkinData");
            this.checkinConfig = (Map<String, String>) savedInstanceState.getSerializable("checkinConfig");
            this.gate = savedInstanceState.getString("gate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.checkinData != null) {
            // The map is copied into a HashMap so the stored value is Serializable whatever Map
            // type the caller passed. A null map is not written, so restoring it gives null.
            outState.putSerializable("checkinData", new HashMap<String, String>(this.checkinData));
        }
        if (this.checkinConfig != null) {
            outState.putSerializable("checkinConfig", new HashMap<String, String>(this.checkinConfig));
        }
        // putString accepts null, so a null gate comes back as null.
        outState.putString("gate", this.gate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets its content, and this method
        // runs before that happens.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is made full-screen and transparent so that the inflated root view's
            // background covers the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        gateText.setText(this.gate);
        codeText.setText(this.checkinData.get("code"));
        nameText.setText(this.checkinData.get("name"));

        // Date and time come from one Date so they agree, and each is formatted in the default
        // locale's default style. Because onStart runs again when the dialog restarts, the shown
        // time moves to that moment.
        Date currentDate = new Date();

        String timeStr = SimpleDateFormat.getTimeInstance().format(currentDate);
        timeText.setText(timeStr);

        String dateStr = SimpleDateFormat.getDateInstance().format(currentDate);
        dateText.setText(dateStr);

        // Use the configured title and message, falling back to defaults
        if(this.checkinConfig != null){
            if(this.checkinConfig.get("confirmationTitle") != null){
                titleText.setText(this.checkinConfig.get("confirmationTitle"));
            }else{
                titleText.setText("Sample Lounge Mobile Entry");
            }
            if(this.checkinConfig.get("confirmationMessage") != null){
                descriptionText.setText(this.checkinConfig.get("confirmationMessage"));
            }else{
                descriptionText.setText("Congratulations! You are checked-in to the Sample Lounge. Please show this screen to a Sample Lounge representative when you enter.");
            }
        }

        // The theme is applied last so its colors and fonts replace the layout defaults. The texts
        // set above are not changed.
        applyTheme();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = (RelativeLayout) inflater.inflate(R.layout.ll_poi_view_checkin_confirm, container, false);
        this.headerText = (TextView) rootView.findViewById(R.id.checkInHeader);
        this.headerView = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        this.titleText = (TextView) rootView.findViewById(R.id.titleText);
        this.descriptionText = (TextView) rootView.findViewById(R.id.descriptionText);
        this.codeText = (TextView) rootView.findViewById(R.id.codeText);
        this.nameText = (TextView) rootView.findViewById(R.id.nameText);
        this.dateText = (TextView) rootView.findViewById(R.id.dateText);
        this.timeText = (TextView) rootView.findViewById(R.id.timeText);
        this.gateText = (TextView) rootView.findViewById(R.id.gateText);
        this.doneButton = (Button) rootView.findViewById(R.id.doneButton);
        // Pressing Done dismisses the dialog through close().
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckInConfirmationFragment.this.close();
            }
        });

        return rootView;
    }

    /**
     * Looks up each style by its key on the theme. The header, title and description each have
     * their own color key. Code, name, date, time and gate all use the code color key but each has
     * its own font name and size keys. setTextSize treats the float as scaled pixels.
     */
    private void applyTheme() {
        if (mTheme == null) {
            return;
        }

        rootView.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.color.background"));

        headerView.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.header.color.background"));
        headerText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.header.color.text"));
        headerText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.header.font.name"));
        headerText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.header.font.size"));
        titleText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.title.color.text"));
        titleText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.title.font.name"));
        titleText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.title.font.size"));
        descriptionText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.detail.color.text"));
        descriptionText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.detail.font.name"));
        descriptionText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.detail.font.size"));

        codeText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        codeText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.code.font.name"));
        codeText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.code.font.size"));
        nameText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        nameText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.name.font.name"));
        nameText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.name.font.size"));

        dateText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        dateText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.date.font.name"));
        dateText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.date.font.size"));
        timeText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        timeText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.time.font.name"));
        timeText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.time.font.size"));
        gateText.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        gateText.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.gate.font.name"));
        gateText.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.gate.font.size"));

        doneButton.setBackgroundColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.button.color.background"));
        doneButton.setTextColor(mTheme.getPropertyAsColor("view.poi.checkinconfirm.button.color.text"));
        doneButton.setTypeface(mTheme.getPropertyAsTypeface("view.poi.checkinconfirm.button.font.name"));
        doneButton.setTextSize(mTheme.getPropertyAsFloat("view.poi.checkinconfirm.button.font.size"));

    }

    /**
     * Keeps the caller's map reference, so changes made by the caller show up at the next onStart.
     */
    public void setCheckinData(Map<String, String> checkinData) {
        this.checkinData = checkinData;
    }

    /**
     * May stay null, in which case onStart leaves the title and description untouched.
     */
    public void setCheckinConfig(Map<String, String> checkinConfig) {
        this.checkinConfig = checkinConfig;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    private void close() {
        dismiss();
    }

    /**
     * Takes effect at the next onStart. Calling it while the dialog is already showing restyles
     * nothing until then.
     */
    public void setTheme(Theme theme) {
        mTheme = theme;
    }

}

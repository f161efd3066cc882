/*
 * Shows one switch for analytics consent. The switch is set from the view model when the view is
 * created and written back only when the fragment stops, so toggling it has no effect until the
 * user leaves or backgrounds the screen. The back arrow navigates up the nav graph.
 */
package com.briviza.travelcompanion.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.briviza.travelcompanion.R
import com.google.android.material.switchmaterial.SwitchMaterial

import org.koin.androidx.viewmodel.ext.android.viewModel

class PrivacySettingsFragment : Fragment() {

    private val viewModel: PrivacySettingsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LAYOUT, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwitchMaterial>(R.id.privacySettingsSwitch).run {
            isChecked = viewModel.areAnalyticsEnabled()
        }
        requireView().findViewById<AppCompatImageView>(R.id.backArrow).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    override fun onStop() {
        super.onStop()
        // onStop comes before onDestroyView, so the view is still there to read. The value is
        // written on every stop, even when it has not changed.
        viewModel.setAnalyticsEnabled(requireView().findViewById<SwitchMaterial>(R.id.privacySettingsSwitch).isChecked)
    }

    companion object {
        private const val LAYOUT = R.layout.fragment_privacy_settings
    }
}

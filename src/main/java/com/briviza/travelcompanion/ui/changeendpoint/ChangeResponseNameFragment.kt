/*
 * Shows an editable response name and lets the user commit it with the Enter key or leave with the
 * close icon. The text field follows the view model's responseName LiveData, observed with the
 * view's lifecycle so the updates stop when the view is destroyed. Edits reach the view model only
 * on Enter, so closing without pressing Enter discards the typed text.
 */
package com.briviza.travelcompanion.ui.changeendpoint

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R

import kotlinx.android.synthetic.main.fragment_change_endpoint.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangeResponseNameFragment : Fragment() {
  private val changeResponseNameViewModel: ChangeResponseNameViewModel by viewModel()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_change_endpoint,
                                                                                   container,
                                                                                   false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    changeResponseNameViewModel.responseName.observe(viewLifecycleOwner, { responseName ->
      responseNameEditText.setText(responseName)
    })
    closeImageView.setOnClickListener {
      UiUtils.hideKeyboard(requireContext(), responseNameEditText)
      findNavController().popBackStack()
    }
    // Only the key-down event of Enter is consumed by returning true. The matching key-up and
    // every other key return false and get the default handling.
    responseNameEditText.setOnKeyListener { _, keyCode, event ->
      if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        // The view model trims the value and posts it, and the observer above writes it back into
        // the field; for example, "  abc " becomes "abc".
        changeResponseNameViewModel.onResponseNameInputChanged(responseNameEditText.text.toString())
        UiUtils.hideKeyboard(requireContext(), responseNameEditText)
        responseNameEditText.clearFocus()
        true
      } else
        false
    }
  }
}

/*
 * Scans a barcode with the device camera, turns its text into flight lookups and passes the
 * flights found to the shared summary screen. On view creation the camera permission is requested,
 * and granting it starts the scanner. The lifecycle callbacks start and stop the camera, and
 * cameraStarted tracks whether it is running. Each decoded barcode goes to parseBarcode, which
 * builds BarcodeData and asks FlightByScanViewModel to load flights. On success the flights are
 * added to SummaryViewModel and the app navigates to the trip summary; any failure shows a toast
 * and leaves the screen.
 */
package com.briviza.travelcompanion.ui.addflight.byscan

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import com.briviza.travelcompanion.ui.summary.SummaryViewModel
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.google.zxing.Result
import kotlinx.android.synthetic.main.fragment_add_flight_by_scan.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.constructPermissionsRequest

class AddFlightByScanFragment : Fragment(), ZXingScannerView.ResultHandler {

    private val summaryViewModel by sharedViewModel<SummaryViewModel>()

    private val viewModel by sharedViewModel<FlightByScanViewModel>()

    private val args: AddFlightByScanFragmentArgs by navArgs()

    /**
     * Passed unchanged to startCamera and never reassigned in this class.
     */
    private var cameraId = -1
    private var useFlash = false
    /**
     * Prevents enableCamera from starting the camera a second time; onPause and onStop reset it
     * once they stop the camera.
     */
    private var cameraStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_flight_by_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.flightsLoadingStatus.observe(viewLifecycleOwner, Observer { onLoadingStatusChanged(it) })
        flashButton.setOnClickListener { onFlashToggleClicked() }
        showCamera()
    }

    /**
     * useFlash changes only after the scanner accepts the new flash value, so a RuntimeException
     * leaves the stored state unchanged. While the flash is on, the button shows the ic_flash_off
     * icon.
     */
    private fun onFlashToggleClicked() {
        val newFlash = !useFlash
        val icon = if (newFlash) R.drawable.ic_flash_off else R.drawable.ic_flash

        try {
            scanView.flash = newFlash
            useFlash = newFlash
            flashButton.setImageResource(icon)
        } catch (e: RuntimeException) {
            //flash could not be toggled
        }

        // Applies the icon from useFlash again, so after a failed toggle the button still matches
        // the real flash state.
        flashButton.setImageResource(if (useFlash) R.drawable.ic_flash_off else R.drawable.ic_flash)
    }

    override fun onStart() {
        super.onStart()
        enableCamera()
    }

    override fun onResume() {
        super.onResume()
        // Called in both onStart and onResume because onPause stops the camera, and only onResume
        // runs again after a pause. enableCamera opens the camera only once until it is stopped.
        enableCamera()
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.ADD_FLIGHT_BY_SCANNING)
    }

    override fun onPause() {
        super.onPause()
        scanView.stopCamera()
        cameraStarted = false
    }

    override fun onStop() {
        super.onStop()
        scanView.stopCamera()
        cameraStarted = false
        // Detaches this fragment so no results are delivered while it is stopped; enableCamera
        // attaches it again.
        scanView.setResultHandler(null)
    }

    /**
     * When a rationale is needed, a toast is shown and the request goes ahead. A denial or "never
     * ask again" closes the scanner, and a grant calls enableCamera.
     */
    private fun showCamera() {
        constructPermissionsRequest(
            Manifest.permission.CAMERA,
            onShowRationale = ::onCameraRationale,
            onPermissionDenied = ::onCameraDenied,
            onNeverAskAgain = ::onCameraNeverAskAgain
        ) { enableCamera() }.launch()
    }

    private fun onCameraRationale(permission: PermissionRequest) {
        this.displayToast(R.string.alert_title_noCameraPermission)
        permission.proceed()
    }

    private fun onCameraDenied() {
        this.displayToast(R.string.permissionCamera_denied)
        closeScannerFragment()
    }

    private fun onCameraNeverAskAgain() {
        this.displayToast(R.string.permissionCamera_neverAskAgain)
        closeScannerFragment()
    }

    private fun enableCamera() {
        scanView.setResultHandler(this)
        if (!cameraStarted) scanView.startCamera(cameraId)
        cameraStarted = true
    }


    /**
     * A null result or a result with null text is ignored, and scanning carries on.
     */
    override fun handleResult(rawResult: Result?) {
        val barcodeScanned = rawResult?.text
        barcodeScanned?.let {
            parseBarcode(barcodeScanned)
        }
    }

    /**
     * Any exception from parsing the barcode or from starting the load shows the errorScan toast
     * and closes the scanner. In onFailure, a true flag picks the errorScan message and false
     * picks errorScanResponse.
     */
    private fun parseBarcode(barcode: String) {
        try {
            val barcodeData = BarcodeData(barcode)
            val flightInfos = barcodeData.getFlightInfos()
            viewModel.loadFlights(
                flightInfos = flightInfos,
                onSuccess = { showFlightsInSummary(it) },
                onFailure = {
                    val message =
                        if (it) R.string.barcodeScanner_errorScan else R.string.barcodeScanner_errorScanResponse
                    displayToast(message)
                    closeScannerFragment()
                })
        } catch (exception: Exception) {
            displayToast(R.string.barcodeScanner_errorScan)
            closeScannerFragment()
        }
    }

    /**
     * The loader is shown only while the status is Loading; both Success and Error hide it.
     */
    private fun onLoadingStatusChanged(loadingStatus: Resource<Boolean>) {
        when (loadingStatus) {
            is Resource.Success -> UiUtils.hide(loaderView)
            is Resource.Loading -> UiUtils.show(loaderView)
            is Resource.Error -> UiUtils.hide(loaderView)
        }
    }

    /**
     * For a new trip the summary is cleared first, so it holds only the scanned flights, and a
     * null trip id is passed on. Otherwise the flights are added to the existing summary and
     * args.tripId is forwarded. The second argument is false in both cases.
     */
    private fun showFlightsInSummary(flights: List<Flight>) {
        if (args.isAddingNewTrip) {
            summaryViewModel.clearViewModel()
        }

        flights.forEach { summaryViewModel.addFlight(it) }

        val action = if (args.isAddingNewTrip) {
            AddFlightByScanFragmentDirections.actionAddFlightByScanToTripSummary(
                null, false, args.isReturnTrip, AddFlightMode.BY_SCAN
            )
        } else {
            AddFlightByScanFragmentDirections.actionAddFlightByScanToTripSummary(
                args.tripId, false, args.isReturnTrip, AddFlightMode.BY_SCAN
            )
        }

        NavHostFragment.findNavController(this).navigate(action)
    }

    /**
     * Returns to the previous destination, for example after a scan error or a refused permission.
     */
    private fun closeScannerFragment() {
        NavHostFragment.findNavController(this).popBackStack()
    }

    private fun displayToast(messageRessource: Int) {
        Toast.makeText(context, messageRessource, Toast.LENGTH_LONG).show()
    }
}

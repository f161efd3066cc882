/*
 * Declares a Koin module that tells the injector how to build each screen's ViewModel. Each
 * definition is a lambda that Koin runs when a screen first asks for that ViewModel, and Android's
 * ViewModel store then keeps the instance for that screen's lifetime. Most are built without
 * arguments, but two pull dependencies from the Koin graph, so the modules that provide those must
 * be loaded alongside this one.
 */
package com.briviza.travelcompanion.di

import com.briviza.travelcompanion.privacy.PrivacySettingsViewModel
import com.briviza.travelcompanion.ui.addflight.bynumber.FlightByNumberViewModel
import com.briviza.travelcompanion.ui.addflight.byscan.FlightByScanViewModel
import com.briviza.travelcompanion.ui.addflight.bysearch.FlightBySearchViewModel
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmViewModel
import com.briviza.travelcompanion.ui.addtravel.kiwipresentation.KiwiPresentationViewModel
import com.briviza.travelcompanion.ui.addtravel.search.TravelSearchViewModel
import com.briviza.travelcompanion.ui.addtravel.searchloading.TravelSearchLoadingViewModel
import com.briviza.travelcompanion.ui.addtravel.searchresults.TravelSearchResultViewModel
import com.briviza.travelcompanion.ui.addtravel.traveldetails.TravelDetailsViewModel
import com.briviza.travelcompanion.ui.changeendpoint.ChangeResponseNameViewModel
import com.briviza.travelcompanion.ui.maintabs.TabsViewModel
import com.briviza.travelcompanion.ui.summary.SummaryViewModel
import com.briviza.travelcompanion.ui.travel.TravelTabViewModel
import com.briviza.travelcompanion.ui.trips.TripsTabViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The module has no effect until it is passed to startKoin, and looking up any of these ViewModels
 * fails before then.
 */
val viewModelModule = module {
    viewModel<TripsTabViewModel> {
        // get() resolves the trips state service at creation time from whichever loaded module
        // declares that type, and creation throws if none does.
        TripsTabViewModel(tripsStateService = get())
    }
    viewModel<SummaryViewModel> {
        SummaryViewModel()
    }
    viewModel<FlightByNumberViewModel>{
        FlightByNumberViewModel()
    }
    viewModel<FlightBySearchViewModel> {
        FlightBySearchViewModel()
    }
    viewModel<FlightByScanViewModel> {
        FlightByScanViewModel()
    }
    viewModel<ChangeResponseNameViewModel> {
        ChangeResponseNameViewModel()
    }
    viewModel<TravelTabViewModel> {
        TravelTabViewModel()
    }
    viewModel<TravelSearchViewModel> {
        TravelSearchViewModel()
    }
    viewModel<TravelSearchResultViewModel> {
        TravelSearchResultViewModel()
    }
    viewModel<TravelSearchLoadingViewModel> {
        TravelSearchLoadingViewModel()
    }
    viewModel<TravelDetailsViewModel>{
        TravelDetailsViewModel()
    }
    viewModel<TravelConfirmViewModel>{
        TravelConfirmViewModel()
    }
    viewModel<TabsViewModel> {
        TabsViewModel()
    }
    viewModel<KiwiPresentationViewModel>{
        KiwiPresentationViewModel()
    }
    viewModel<PrivacySettingsViewModel> {
        // androidApplication() needs the application context to have been registered when Koin
        // started, and preferencesManager is resolved with get() in the same way as the trips
        // service above.
        PrivacySettingsViewModel(
            preferencesManager = get(),
            context = androidApplication()
        )
    }
}

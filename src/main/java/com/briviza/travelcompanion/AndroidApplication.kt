/*
 * Sets up the whole app once per process: it starts the Koin container, initializes the
 * third-party SDKs and the core module, sends the current messaging token to the repository and
 * starts a background timeline refresh. The two injected fields are resolved lazily from the
 * global Koin context, so Koin must be started before anything reads them. The class also listens
 * to activity lifecycle events and keeps the most recently resumed activity in the public
 * `currentActivity` field for other code to read.
 */
package com.briviza.travelcompanion

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.briviza.core.CoreModule
import com.briviza.core.network.assetsapi.assetsNetworkModule
import com.briviza.core.network.kwiketapi.networkModule
import com.briviza.core.network.listoapi.entity.GetTimelineWithCid
import com.briviza.core.network.listoapi.timelineNetworkModule
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.experienceNavigationModule
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.di.servicesModule
import com.briviza.travelcompanion.di.viewModelModule
import com.briviza.travelcompanion.util.FirebaseUtils
import com.facebook.FacebookSdk
import com.gu.toolargetool.TooLargeTool
import com.dorvomex.sdk.configuration.DorvoMex
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.java.KoinJavaComponent

class AndroidApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        private const val LOG_TAG = "CompanionApp"
        private const val LOCUS_LABS_ACCOUNT_ID = "YOUR_DORVOMEX_ACCOUNT_ID"
    }

    /**
     * Set when an activity resumes and cleared when that same activity pauses, so it is null
     * between a pause and the next resume.
     */
    var currentActivity: Activity? = null
    /**
     * Holds the subscription created in timelinesUpdate so it can be disposed as a group.
     */
    private var timelineLoadDisposables = CompositeDisposable()

    /**
     * `by inject` resolves on first read, not at construction, which is why these fields can be
     * declared before startKoin has run.
     */
    private val otPublishersHeadlessSDK: OTPublishersHeadlessSDK by KoinJavaComponent.inject(OTPublishersHeadlessSDK::class.java)
    private val travelRepository: TravelRepository by KoinJavaComponent.inject(TravelRepository::class.java)

    override fun onCreate() {
        super.onCreate()
        // Must come first, because setupOneTrustInstance and the token callback read the injected
        // fields, and a Koin lookup fails if the container is not started.
        setupKoin()
        registerActivityLifecycleCallbacks(this)

        TooLargeTool.startLogging(this)

        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)

        CoreModule.init(this)

        DorvoMex.initialize(this, LOCUS_LABS_ACCOUNT_ID)
        setupOneTrustInstance()

        // The token arrives asynchronously, and a null token posts nothing.
        FirebaseUtils.getCurrentFirebaseMessagingToken { token ->
            if (token != null) {
                // Send the current FCM token through the travel repository
                Log.d(LOG_TAG, "Current FCM token: '$token'")
                travelRepository.postFirebaseToken(token)
            }
        }
        timelinesUpdate()
    }

    private fun timelinesUpdate() {
        // Ignores each emitted item, so the useful effect of the update comes from the repository
        // call itself.
        val onNext = RxConsumerLambdaAdapter<List<GetTimelineWithCid.ApiResponse>> { list ->
            list.forEach { }
        }
        // No-connection errors are logged as warnings and other errors as errors. Passing an error
        // consumer keeps a failed update from reaching the global Rx error handler.
        val onError = RxConsumerLambdaAdapter<Throwable> { e ->
            if (Utils.isNoConnectionException(e)) {
                Log.w(LOG_TAG, "Timeline update skipped: no connection", e)
            } else {
                Log.e(LOG_TAG, "Timeline update failed", e)
            }
        }
        // The safe calls cover a null return, in which case nothing is subscribed. The work runs
        // on the IO scheduler and results are delivered on the main thread.
        travelRepository.updateTripsWithCid()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(onNext, onError)
            ?.addTo(timelineLoadDisposables)

        // Runs right after the subscription is set up, without waiting for updateTripsWithCid to
        // finish, because subscribeOn moves that work off this thread.
        travelRepository.patchTripsTimelines()
    }


    /** Registering `androidLogger()`, `androidContext(context)` and DI modules **/
    private fun setupKoin() {
        // Koin can only be started once per process, and a second startKoin call throws.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@AndroidApplication)
            modules(
                listOf(
                    CoreModule.modules,
                    networkModule,
                    servicesModule,
                    viewModelModule,
                    assetsNetworkModule,
                    timelineNetworkModule,
                    experienceNavigationModule
                )
            )
        }
    }

    /** Initialize OneTrust cookie management SDK instance */
    private fun setupOneTrustInstance() {
        val countryCode = resources.configuration.locale.country
        val sdkParams = OTSdkParams.SdkParamsBuilder
            .newInstance()
            .setOTCountryCode(countryCode) // two-letter ISO 3166 country code
            .setAPIVersion(OneTrust.API_VERSION) // OneTrust SDK API Version
            .shouldCreateProfile(true.toString())
            .build()

        // The result arrives later in OneTrustSetupCallback, which only logs, so a failed setup
        // does not stop startup.
        otPublishersHeadlessSDK.initOTSDKData(
            // OneTrust domain url
            OneTrust.DOMAIN_URL,
            // OneTrust domain ID
            OneTrust.DOMAIN_ID,
            // Language code
            OneTrust.LANGUAGE_CODE,
            sdkParams,
            OneTrustSetupCallback()
        )
    }

    private object OneTrust {

        const val DOMAIN_URL = "cdn.cookielaw.org"
        const val DOMAIN_ID = "YOUR_ONETRUST_DOMAIN_ID"
        const val LANGUAGE_CODE = "en"
        const val API_VERSION = "6.8.0"
    }

    /**
     * The identity check keeps a late pause of an older activity from clearing a newer activity
     * that has already resumed.
     */
    override fun onActivityPaused(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Nested rather than inner, so it holds no reference to the application, and it reaches
     * LOG_TAG through the companion object.
     */
    private class OneTrustSetupCallback : OTCallback {

        override fun onSuccess(otSuccessResponse: OTResponse) {
            Log.d(LOG_TAG, "OneTrust setup success!")
        }

        override fun onFailure(otErrorResponse: OTResponse) {
            Log.w(LOG_TAG, "OneTrust setup failed! $otErrorResponse")
        }
    }
}

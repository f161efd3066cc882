/*
 * Gives the app its travel data from two API clients: entry rules and measures by airport pair
 * from listoApi, flight route search from kwiketApi, and the upkeep of server-side timelines for
 * trips kept in the local trips database. Requests for directions and timelines carry the locale,
 * geolocation and local time read from UserMetaService, and response DTOs are turned into domain
 * entities through the converters and enum mappings in the companion object. Timeline upkeep has a
 * fixed order for a trip with no timeline: create it, store the new id on the trip, then patch it
 * with the trip's flights. Most methods return cold Rx streams that do nothing until subscribed,
 * while patch, create-and-patch and token posting subscribe themselves and only log the outcome.
 */
package com.briviza.travelcompanion.data

import android.util.Log
import com.briviza.core.Converter
import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.data.UserRepository
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Flight
import com.briviza.core.domain.entity.Trip
import com.briviza.core.network.kwiketapi.KwiketApiClient
import com.briviza.core.network.kwiketapi.dto.DestinationsMeasuresCategoryDto
import com.briviza.core.network.kwiketapi.dto.DestinationsMeasuresSourceTypeDto
import com.briviza.core.network.kwiketapi.dto.DestinationsMeasuresSubCategoryDto
import com.briviza.core.network.kwiketapi.dto.EntryStatusDto
import com.briviza.core.network.kwiketapi.dto.TravelDestinationDto
import com.briviza.core.network.kwiketapi.entity.FindRoutes
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.conterter.DateToTimelineApiParamConverter
import com.briviza.core.network.listoapi.conterter.LocationToApiParamConverter
import com.briviza.core.network.listoapi.entity.CreateTimeline
import com.briviza.core.network.listoapi.entity.DeleteTimeline
import com.briviza.core.network.listoapi.entity.GetTimelineWithCid
import com.briviza.core.network.listoapi.entity.PatchTimeline
import com.briviza.core.network.listoapi.entity.PostFirebaseToken
import com.briviza.core.network.listoapi.entity.TravelDirectionByIata
import com.briviza.core.network.listoapi.entity.TravelPermittedDirectionsByIata
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.data.UserMetaService
import com.briviza.travelcompanion.domain.dtoconverter.RouteMetaDtoToRoutesSearchResultConverter
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.Currency
import com.briviza.travelcompanion.domain.entity.DestinationsMeasuresCategory
import com.briviza.travelcompanion.domain.entity.DestinationsMeasuresSourceType
import com.briviza.travelcompanion.domain.entity.DestinationsMeasuresSubCategory
import com.briviza.travelcompanion.domain.entity.EntryStatus
import com.briviza.travelcompanion.domain.entity.RoutesSearchResult
import com.briviza.travelcompanion.domain.entity.ShortAirportInfo
import com.briviza.travelcompanion.domain.entity.TravelDestination
import com.briviza.travelcompanion.domain.entity.TravelDirection
import com.briviza.travelcompanion.domain.entity.TravelMeasure
import com.briviza.travelcompanion.domain.entity.TravelMeasureDetails
import com.briviza.travelcompanion.domain.entity.TravelMeasureSet
import com.briviza.travelcompanion.util.Error400Exception
import com.briviza.travelcompanion.util.Error409Exception
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.inject
import java.util.Date

/**
 * Needs both API clients and the user repository; the user's uuid is sent as the cid of every
 * timeline request and with the Firebase token.
 */
class TravelRepository(
    private val kwiketApi: KwiketApiClient,
    private val listoApi: ListoApiClient,
    private val userRepository: UserRepository
) {

    /**
     * Koin's inject is lazy, so this service is resolved on first use, and each request reads its
     * current locale, location and time at the moment the request is built.
     */
    private val userMetaService: UserMetaService by inject(UserMetaService::class.java)
    /**
     * Also resolved lazily through Koin; it holds the trips whose timelines are patched, created
     * or deleted below.
     */
    private val tripsDataBase: ITripsDatabase by inject(ITripsDatabase::class.java)

    /**
     * @param pcrTestOnArrival Should filter by directions that requires or not PCR test on arrival
     * (or leave null to return at all)
     * @param quarantineOnArrival Should filter by directions that requires or not quarantine on arrival
     * (or leave null to return at all)
     */
    fun getPermittedTravelDirections(
        originAirportCode: String,
        pcrTestOnArrival: Boolean?,
        quarantineOnArrival: Boolean?
    ): Observable<List<TravelDirection>> {
        // Only this direction request carries the two filters plus locale, location and converted
        // local time. An HTTP 500 is not an error here: a response built from the origin code
        // alone takes the place of the body, and for any other code a missing body ends the stream
        // with IllegalArgumentException.
        return listoApi.execute(
            TravelPermittedDirectionsByIata.ApiRequest(
                originAirportCode = originAirportCode,
                pcrTestOnArrival = pcrTestOnArrival,
                quarantineOnArrival = quarantineOnArrival,
                locale = userMetaService.locale,
                location = LOCATION_TO_REQUEST_ARG_CONVERTER.convert(userMetaService.geoLocation),
                timelineDate = DATE_TO_TIMELINE_API_PARAM_CONVERTER.convert(userMetaService.localTime)
            )
        )
            .map { response ->
                if (response.code() == TRAVEL_DESTINATIONS_NOT_FOUND_RESPONSE_CODE)
                    @Suppress("BooleanLiteralArgument")
                    TravelPermittedDirectionsByIata.ApiResponse(originAirportCode)
                else
                    response.body() ?: throw IllegalArgumentException(
                        "Response body for TravelPermittedDirectionsByIata request is null!"
                    )
            }
            .map { apiResponse ->
                val originAirportShortInfo = ShortAirportInfo(
                    code = apiResponse.airportCode,
                    name = apiResponse.airportName,
                    cityName = apiResponse.cityName,
                    cityCode = apiResponse.cityCode,
                    metropolitanCode = apiResponse.metropolitanCode,
                    countryName = apiResponse.countryName,
                    countryCode = apiResponse.countryCode
                )
                // Each destination DTO is converted with the same origin airport info, so the
                // result has one direction per destination, in the order the API returned them.
                apiResponse.destinations
                    .map { destinationDto -> travelDestinationToDirection(originAirportShortInfo, destinationDto) }
            }
    }

    /**
     * Looks up one origin and destination pair and sends no locale, location or time. The HTTP 500
     * fallback and the null-body error work as in getPermittedTravelDirections.
     */
    fun getTravelDirection(originAirportCode: String, destinationAirportCode: String): Observable<TravelDirection> {
        return listoApi.execute(
            TravelDirectionByIata.ApiRequest(
                originAirportCode = originAirportCode,
                destinationAirportCode = destinationAirportCode
            )
        )
            .map { response ->
                if (response.code() == TRAVEL_DESTINATIONS_NOT_FOUND_RESPONSE_CODE)
                    @Suppress("BooleanLiteralArgument")
                    TravelDirectionByIata.ApiResponse(originAirportCode)
                else
                    response.body() ?: throw IllegalArgumentException(
                        "Response body for TravelDirectionByIata request is null!"
                    )
            }
            .map { apiResponse ->
                val originAirportShortInfo = ShortAirportInfo(
                    code = apiResponse.airportCode,
                    name = apiResponse.airportName,
                    cityName = apiResponse.cityName,
                    cityCode = apiResponse.cityCode,
                    metropolitanCode = apiResponse.metropolitanCode,
                    countryName = apiResponse.countryName,
                    countryCode = apiResponse.countryCode
                )
                // An empty destination list ends the stream with an error rather than emitting a
                // direction with no destination.
                if (apiResponse.destinations.isEmpty())
                    throw IllegalArgumentException("TravelDirectionByIata response must contains at least one destination!")
                // Only the first destination is used; any others in the response are ignored.
                val destinationDto = apiResponse.destinations.first()
                travelDestinationToDirection(originAirportShortInfo, destinationDto)
            }
    }

    /**
     * Airport codes are sent as is, dates as yyyy-MM-dd strings, and cabin class and currency as
     * their API strings. The stream emits one result, or fails when the body is null, when it has
     * no results, or when the converted result has no routes.
     */
    fun findRoutes(
        departureAirport: Airport,
        departureDate: Date,
        destinationAirport: Airport,
        returnDate: Date? = null,
        cabinClass: CabinClass,
        adults: Number,
        children: Number,
        infants: Number,
        currency: Currency
    ): Observable<RoutesSearchResult> =
        kwiketApi.execute(
            FindRoutes.ApiRequest(
                origin = departureAirport.code,
                departureDate = DATE_TO_ROTES_API_PARAM_CONVERTER_CONVERTER.convert(departureDate),
                destination = destinationAirport.code,
                returnDate = DATE_TO_ROTES_API_PARAM_CONVERTER_CONVERTER.convert(returnDate),
                cabinClass = CABIN_CLASS_TO_API_PARAM_CONVERTER.convert(cabinClass),
                adults = adults,
                children = children,
                infants = infants,
                currency = CURRENCY_TO_API_PARAM_CONVERTER.convert(currency)
            )
        )
            .map { response ->
                response.body() ?: throw IllegalArgumentException("Response body for FindRoutes request is null!")
            }
            .map { response ->
                if (response.results.isEmpty())
                    throw IllegalArgumentException("FindRoutes response must contains at least one result!")
                // Only the first result meta is converted; later results are dropped.
                response.results.first()
            }
            .map { routeMeta ->
                ROUTE_META_DTO_TO_ROUTES_SEARCH_RESULT_CONVERTER.convert(routeMeta)
            }
            .map { result ->
                if (result.routes.isEmpty())
                    // Errors out instead of emitting a search result whose route list is empty.
                    throw IllegalArgumentException("Not correct rotes were found!")
                result
            }

    /**
     * Reads every stored trip on the calling thread, then starts one independent async chain per
     * trip and returns without waiting for any of them; their outcomes are only logged.
     */
    fun patchTripsTimelines() {
        val trips = tripsDataBase.readAll()

        trips.forEach {
            patchOrCreateAndPatchTimeline(it)
        }
    }

    /**
     * A trip that already has a timeline id is only patched. A trip without one gets a timeline
     * created first, and the patch is sent only after creation succeeds.
     */
    fun patchOrCreateAndPatchTimeline(trip:Trip) {
        val timelineId = trip.timelineId
        if (timelineId != null) {
            patchTimeline(timelineId, trip.flights)

        } else {
            // Creation runs on the IO scheduler and its callbacks run on the main thread, so the
            // database save and the follow-up patch start from the main thread.
            createTimeline(trip.flights)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    RxConsumerLambdaAdapter { newTimelineId ->
                        Log.d(LOG_TAG, "New Timeline ID created: `${newTimelineId}`!")
                        // The id is stored before patching, so a later run patches this timeline
                        // instead of creating another. If creation fails, only a warning is
                        // logged, and the trip keeps no id, so the next run tries to create one
                        // again.
                        saveNewTripTimelineId(trip, newTimelineId)
                        Log.d(LOG_TAG, "New Timeline ID (timelineId='$newTimelineId') saved for trip (tripId='${trip.tripId}')!")
                        // Patches with the flights of the trip as it was passed in, not of the
                        // copy just saved; both hold the same list.
                        patchTimeline(newTimelineId, trip.flights)
                    },
                    RxConsumerLambdaAdapter { t ->
                        Log.w(LOG_TAG, "Failed to create timeline!", t)
                    }
                )
        }
    }

    /**
     * Builds a new Trip from the old trip's flights and tripId plus the new timeline id, and hands
     * it to the database's save.
     */
    private fun saveNewTripTimelineId(trip: Trip, timelineId: String) {
        tripsDataBase.save(Trip(trip.flights, trip.tripId, timelineId))
    }

    /**
     * Fire-and-forget: sends the token with the user's uuid on the IO scheduler. Success does
     * nothing, and failure only logs a warning, so callers never learn the result.
     */
    fun postFirebaseToken(token: String){
            listoApi.execute(
                PostFirebaseToken.ApiRequest(
                    userRepository.uuid,
                    PostFirebaseToken.PostFirebaseTokenBody(
                        token
                    )
                ), true
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                }, { t ->
                    Log.w(LOG_TAG, "Failed to post Firebase token!", t)
                })
    }

    /**
     * Cold Single: nothing is sent until it is subscribed. It emits the new timeline id from the
     * response body. With no id, the raw HTTP code picks the error: 400 gives Error400Exception,
     * 409 gives Error409Exception, and any other code gives IllegalArgumentException.
     */
    fun createTimeline(flights: List<Flight>): Single<String> =
            listoApi.execute(
                CreateTimeline.ApiRequest(
                    locale = userMetaService.locale,
                    geoLocation = LOCATION_TO_REQUEST_ARG_CONVERTER.convert(userMetaService.geoLocation),
                    localTime = DATE_TO_TIMELINE_API_PARAM_CONVERTER.convert(userMetaService.localTime),
                    body = CreateTimeline.CreateTimelineBody(
                        cid = userRepository.uuid,
                        flights = flights.map(::flightToCreateTimelineShortFlight)
                    )
                ), true
            )
                .map { response ->
                    when (response.body()?.id) {
                        // Checks the raw response's code, because a missing id is the only sign
                        // here that the request did not succeed.
                        null -> throw when (response.raw().code) {
                            Code400 -> Error400Exception
                            Code409 -> Error409Exception
                            else -> IllegalArgumentException("Response body for CreateTimeline request is null!")
                        }
                        else -> response.body()?.id!!
                    }
                }.firstOrError()

    /**
     * Subscribes at once on the IO scheduler and only logs success or failure, so callers cannot
     * wait for the patch or react to it. The body sends the trip's full flight list along with the
     * user's uuid.
     */
    private fun patchTimeline(timelineId: String, tripFlights: List<Flight>){
        listoApi.execute(
                PatchTimeline.ApiRequest(
                    timelineId = timelineId,
                    locale = userMetaService.locale,
                    geoLocation = LOCATION_TO_REQUEST_ARG_CONVERTER.convert(userMetaService.geoLocation),
                    localTime = DATE_TO_TIMELINE_API_PARAM_CONVERTER.convert(userMetaService.localTime),
                    body = PatchTimeline.PatchTimelineBody(
                        cid = userRepository.uuid,
                        flights = tripFlights.map(::flightToPatchTimelineShortFlight)
                    )
                ), true
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Logged on the main thread because of observeOn above.
                        Log.d(LOG_TAG, "Timeline(id=`${timelineId}`) patched successfully!")
                    },
                    {
                        // The failure is only logged; the trip keeps its timeline id, so
                        // patchTripsTimelines will try this timeline again.
                        Log.w(LOG_TAG, "Failed to patch timeline(id=`${timelineId}`)", it)
                    }
                )
    }

    /**
     * Deletes the timeline on the server, and only after an accepted status removes the local
     * trips holding this timeline id, then emits that id. The local delete runs inside map, on
     * whatever thread the subscriber's schedulers give it.
     */
    fun deleteTimeline(timelineId: String):Observable<String>{
        return listoApi.execute(
            DeleteTimeline.ApiRequest(
                timelineId = timelineId
            ), true
        )
            .map { response ->
                when(response.code()){
                    // HTTP 200, 202 and 204 count as success, whether or not there is a body; any
                    // other code ends the stream with IllegalArgumentException before the local
                    // delete.
                    200->{response.body()}
                    202->{response.body()}
                    204->{response.body()}
                    else -> throw IllegalArgumentException("Response body for DeleteTimeline request is null!")
                }
                tripsDataBase.deleteByTimelineId(timelineId)
                timelineId
            }
    }
    /**
     * Fetches the timelines stored on the server for the user's uuid and emits the response body.
     * Nothing is written to the trips database here.
     */
    fun updateTripsWithCid():Observable<List<GetTimelineWithCid.ApiResponse>>{
        return  listoApi.execute(
            GetTimelineWithCid.ApiRequest(
                cid = userRepository.uuid,
            ), true
        )
            .map { response ->
                response.body()
            }
    }

    /**
     * Formats dates for the route search request through a DateToStringConverter that is shared by
     * every instance.
     */
    private class DateToRotesApiParamConverter : Converter<Date?, String> {
        override fun convert(date: Date?): String = converter.convert(date)
        companion object {

            // Year, month and day only, so two departure times on the same day give the same
            // parameter.
            private const val API_DATE_FORMAT = "yyyy-MM-dd"
            private val converter = DateToStringConverter(API_DATE_FORMAT)
        }
    }

    /**
     * Sends the cabin class's own value string to the route API.
     */
    private class CabinClassToApiParamConverter : Converter<CabinClass, String> {
        override fun convert(cabinClass: CabinClass): String = cabinClass.value
    }

    /**
     * Sends the currency's code string to the route API.
     */
    private class CurrencyToApiParamConverter : Converter<Currency, String> {
        override fun convert(currency: Currency): String = currency.code
    }

    /**
     * Holds shared converters, DTO-to-entity enum mappings and the DTO conversion helpers. None of
     * them carry per-call state.
     */
    companion object {
        private const val LOG_TAG: String = "TravelRepository"
        /**
         * In both direction lookups an HTTP 500 means no destination data, and the call falls back
         * to a response built from the origin code instead of failing.
         */
        private const val TRAVEL_DESTINATIONS_NOT_FOUND_RESPONSE_CODE = 500
        private val DATE_TO_ROTES_API_PARAM_CONVERTER_CONVERTER = DateToRotesApiParamConverter()
        private val CABIN_CLASS_TO_API_PARAM_CONVERTER = CabinClassToApiParamConverter()
        private val CURRENCY_TO_API_PARAM_CONVERTER = CurrencyToApiParamConverter()
        /**
         * Internal, so other code in the module can reuse the same route-meta conversion.
         */
        internal val ROUTE_META_DTO_TO_ROUTES_SEARCH_RESULT_CONVERTER = RouteMetaDtoToRoutesSearchResultConverter()
        private val DATE_TO_TIMELINE_API_PARAM_CONVERTER = DateToTimelineApiParamConverter()

        /**
         * Read through Utils.getFromMappingWithError when a destination's entry status is
         * converted.
         */
        private val ENTRY_STATUS_DTO_MAPPING: Map<EntryStatusDto, EntryStatus> = mapOf(
            EntryStatusDto.UNKNOWN to EntryStatus.UNKNOWN,
            EntryStatusDto.NO_RESTRICTION to EntryStatus.NO_RESTRICTION,
            EntryStatusDto.PARTIALLY_CLOSED to EntryStatus.PARTIALLY_CLOSED,
            EntryStatusDto.COMPLETELY_CLOSED to EntryStatus.COMPLETELY_CLOSED
        )
        /**
         * Read with a plain map lookup, so a category DTO missing from this map gives a null
         * category on the measure instead of an error.
         */
        private val DESTINATIONS_MEASURES_CATEGORY_DTO_MAPPING: Map<DestinationsMeasuresCategoryDto, DestinationsMeasuresCategory> = mapOf(
            DestinationsMeasuresCategoryDto.PPE to DestinationsMeasuresCategory.PPE,
            DestinationsMeasuresCategoryDto.COVID_19_TEST to DestinationsMeasuresCategory.COVID_19_TEST,
            DestinationsMeasuresCategoryDto.DOC_REQUIRED to DestinationsMeasuresCategory.DOC_REQUIRED,
            DestinationsMeasuresCategoryDto.DOMESTIC to DestinationsMeasuresCategory.DOMESTIC,
            DestinationsMeasuresCategoryDto.HEALTH_ASSESSMENT to DestinationsMeasuresCategory.HEALTH_ASSESSMENT,
            DestinationsMeasuresCategoryDto.HEALTH_INSURANCE to DestinationsMeasuresCategory.HEALTH_INSURANCE,
            DestinationsMeasuresCategoryDto.NO_ENTRY to DestinationsMeasuresCategory.NO_ENTRY,
            DestinationsMeasuresCategoryDto.NO_QUARANTINE to DestinationsMeasuresCategory.NO_QUARANTINE,
            DestinationsMeasuresCategoryDto.NO_RESTRICTION to DestinationsMeasuresCategory.NO_RESTRICTION,
            DestinationsMeasuresCategoryDto.QUARANTINE to DestinationsMeasuresCategory.QUARANTINE,
            DestinationsMeasuresCategoryDto.RESTRICTED_ENTRY to DestinationsMeasuresCategory.RESTRICTED_ENTRY
        )
        /**
         * Also read with a plain lookup, so an unmapped subcategory becomes null on the measure.
         */
        private val DESTINATIONS_MEASURES_SUBCATEGORY_DTO_MAPPING: Map<DestinationsMeasuresSubCategoryDto, DestinationsMeasuresSubCategory> = mapOf(
            DestinationsMeasuresSubCategoryDto.BEFORE_ARRIVAL to DestinationsMeasuresSubCategory.BEFORE_ARRIVAL,
            DestinationsMeasuresSubCategoryDto.BEFORE_DEPARTURE to DestinationsMeasuresSubCategory.BEFORE_DEPARTURE,
            DestinationsMeasuresSubCategoryDto.ENTRY to DestinationsMeasuresSubCategory.ENTRY,
            DestinationsMeasuresSubCategoryDto.BOARDING to DestinationsMeasuresSubCategory.BOARDING,
            DestinationsMeasuresSubCategoryDto.IN_FLIGHT to DestinationsMeasuresSubCategory.IN_FLIGHT,
            DestinationsMeasuresSubCategoryDto.ON_ARRIVAL to DestinationsMeasuresSubCategory.ON_ARRIVAL,
            DestinationsMeasuresSubCategoryDto.IN_AIRPORT to DestinationsMeasuresSubCategory.IN_AIRPORT,
            DestinationsMeasuresSubCategoryDto.TRANSIT to DestinationsMeasuresSubCategory.TRANSIT,
            DestinationsMeasuresSubCategoryDto.DOMESTIC to DestinationsMeasuresSubCategory.DOMESTIC
        )
        /**
         * An unmapped source type becomes a null sourceType in the measure details.
         */
        private val DESTINATIONS_MEASURES_SOURCE_TYPE_DTO_MAPPING: Map<DestinationsMeasuresSourceTypeDto, DestinationsMeasuresSourceType> = mapOf(
            DestinationsMeasuresSourceTypeDto.AIRLINE to DestinationsMeasuresSourceType.AIRLINE,
            DestinationsMeasuresSourceTypeDto.AIRPORT to DestinationsMeasuresSourceType.AIRPORT,
            DestinationsMeasuresSourceTypeDto.GOVERNMENT to DestinationsMeasuresSourceType.GOVERNMENT
        )
        private val LOCATION_TO_REQUEST_ARG_CONVERTER = LocationToApiParamConverter()

        /**
         * Of these status constants, createTimeline uses Code400 and Code409 to pick its
         * exception.
         */
        const val Code200 = 200
        const val Code202 = 202
        const val Code204 = 204
        const val Code400 = 400
        const val Code409 = 409

        /**
         * Builds a TravelDirection from the origin info passed in and one destination DTO: the
         * destination airport info, its measure sets, its entry status and its measures overview
         * text.
         */
        internal fun travelDestinationToDirection(
            originAirportInfo: ShortAirportInfo,
            travelDestinationDto: TravelDestinationDto
        ): TravelDirection {
            val destinationAirportInfo = ShortAirportInfo(
                code = travelDestinationDto.airportCode,
                name = travelDestinationDto.airportName,
                cityName = travelDestinationDto.cityName,
                cityCode = travelDestinationDto.cityCode,
                metropolitanCode = travelDestinationDto.metropolitanCode,
                countryName = travelDestinationDto.countryName,
                countryCode = travelDestinationDto.countryCode
            )
            // Each of the four measure lists may be null in the DTO and becomes an empty list
            // here, so the measure set never holds null lists.
            val travelDestinationMeasures = TravelMeasureSet(
                label = travelDestinationDto.measures.label,
                beforeDepartureMeasures = travelDestinationDto.measures.beforeDepartureMeasures
                    ?.map { travelMeasuresDtoToMeasures(it) }
                    ?: listOf(),
                onArrivalMeasures = travelDestinationDto.measures.onArrivalMeasures
                    ?.map { travelMeasuresDtoToMeasures(it) }
                    ?: listOf(),
                onTransitMeasures = travelDestinationDto.measures.onTransitMeasures
                    ?.map { travelMeasuresDtoToMeasures(it) }
                    ?: listOf(),
                onReturnMeasures = travelDestinationDto.measures.onReturnMeasures
                    ?.map { travelMeasuresDtoToMeasures(it) }
                    ?: listOf()
            )
            // The entry status goes through the error-reporting mapping helper, while country and
            // city names are copied from the DTO.
            val destination = TravelDestination(
                entryStatus = Utils.getFromMappingWithError(ENTRY_STATUS_DTO_MAPPING, travelDestinationDto.entryStatus),
                countryName = travelDestinationDto.countryName,
                cityName = travelDestinationDto.cityName,
                measures = travelDestinationMeasures
            )
            // Arguments are passed by position: origin info, destination airport info,
            // destination, then overview.
            return TravelDirection(originAirportInfo, destinationAirportInfo, destination, travelDestinationDto.measuresOverview)
        }

        /**
         * Copies text fields straight from the DTO and maps its three enums through the companion
         * maps. A null list of included origin countries becomes an empty list.
         */
        private fun travelMeasuresDtoToMeasures(travelMeasureDto: TravelDestinationDto.MeasureDto): TravelMeasure {
            val details = TravelMeasureDetails(
                detailsText = travelMeasureDto.details,
                sourceType = DESTINATIONS_MEASURES_SOURCE_TYPE_DTO_MAPPING[travelMeasureDto.sourceType],
                sourceTitle = travelMeasureDto.sourceTitle,
                includedOriginCountryNames = travelMeasureDto.includedOriginCountryNames ?: listOf(),
                sourceUrl = travelMeasureDto.sourceUrl,
                documentLinks = travelMeasureDto.documents,
                lastUpdate = travelMeasureDto.lastUpdate
            )
            return TravelMeasure(
                title = travelMeasureDto.title,
                description = travelMeasureDto.description,
                details = details,
                category = DESTINATIONS_MEASURES_CATEGORY_DTO_MAPPING[travelMeasureDto.category],
                subCategory = DESTINATIONS_MEASURES_SUBCATEGORY_DTO_MAPPING[travelMeasureDto.subCategory]
            )
        }

        /**
         * The flight designator is airline code followed by flight number, so airline code "AB"
         * with flight 123 gives "AB123".
         */
        private fun flightToCreateTimelineShortFlight(flight: Flight): CreateTimeline.CreateTimelineBody.ShortFlight =
                CreateTimeline.CreateTimelineBody.ShortFlight(
                flight.airline.code+flight.flightNumber,
                flight.departureDate,
                originAirportIata = flight.origin.code,
                destinationAirportIata = flight.destination.code
        )

        /**
         * Builds the same designator, date and airport codes as the create body, but as the patch
         * body's flight type.
         */
        private fun flightToPatchTimelineShortFlight(flight: Flight): PatchTimeline.PatchTimelineBody.ShortFlight =
                PatchTimeline.PatchTimelineBody.ShortFlight(
                flight.airline.code+flight.flightNumber,
                flight.departureDate,
                originAirportIata = flight.origin.code,
                destinationAirportIata = flight.destination.code
        )
    }
}

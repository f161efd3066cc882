package com.dorvomex.sdk.maps.model;

import java.util.Date;

/**
 * A flight handed to {@link Map#setFlights}: its flight code, and for departure and arrival the
 * gate and the scheduled and estimated times. Gates in the displayed venue get a pin on the map.
 */
public class Flight {

    private final FlightCode operatingFlightCode;
    private final Gate departureGate;
    private final Times departureTimes;
    private final Gate arrivalGate;
    private final Times arrivalTimes;

    public Flight(FlightCode operatingFlightCode, Gate departureGate, Times departureTimes, Gate arrivalGate, Times arrivalTimes) {
        this.operatingFlightCode = operatingFlightCode;
        this.departureGate = departureGate;
        this.departureTimes = departureTimes;
        this.arrivalGate = arrivalGate;
        this.arrivalTimes = arrivalTimes;
    }

    public FlightCode getOperatingFlightCode() {
        return operatingFlightCode;
    }

    public Gate getDepartureGate() {
        return departureGate;
    }

    public Times getDepartureTimes() {
        return departureTimes;
    }

    public Gate getArrivalGate() {
        return arrivalGate;
    }

    public Times getArrivalTimes() {
        return arrivalTimes;
    }

    /**
     * Scheduled and estimated time of a departure or an arrival; either may be null.
     */
    public static class Times {
        private final Date scheduled;
        private final Date estimated;

        public Times(Date scheduled, Date estimated) {
            this.scheduled = scheduled;
            this.estimated = estimated;
        }

        public Date getScheduled() {
            return scheduled;
        }

        public Date getEstimated() {
            return estimated;
        }
    }

    /**
     * The gate at one end of a flight. An empty gate means the flight has none there.
     */
    public static class Gate {
        private final String airportCode;
        private final String airportName;
        private final String gate;
        private final String baggageClaim;

        public Gate(String airportCode, String airportName, String gate, String baggageClaim) {
            this.airportCode = airportCode;
            this.airportName = airportName;
            this.gate = gate;
            this.baggageClaim = baggageClaim;
        }

        public String getAirportCode() {
            return airportCode;
        }

        public String getAirportName() {
            return airportName;
        }

        public String getGate() {
            return gate;
        }

        public String getBaggageClaim() {
            return baggageClaim;
        }
    }

    /**
     * Airline and number of a flight, e.g. "Example Air" and "123".
     */
    public static class FlightCode {
        private final Airline airline;
        private final String number;

        public FlightCode(Airline airline, String number) {
            this.airline = airline;
            this.number = number;
        }

        public Airline getAirline() {
            return airline;
        }

        public String getNumber() {
            return number;
        }
    }

    public static class Airline {
        private final String name;
        /**
         * Path of the airline's small logo file.
         */
        private final String smallIconUrl;

        public Airline(String name, String smallIconUrl) {
            this.name = name;
            this.smallIconUrl = smallIconUrl;
        }

        public String getName() {
            return name;
        }

        public String getSmallIconUrl() {
            return smallIconUrl;
        }
    }
}

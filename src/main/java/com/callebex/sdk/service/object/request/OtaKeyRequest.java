/*
 * Request object for the key operations. The private constructor leaves every field null, and each
 * nested builder sets only the fields its operation sends before create() hands back the request.
 * Fields a builder leaves alone stay null, which the boxed types allow, so a reader can tell an
 * absent value from false or 0. No setters exist, so the getters are the only way other packages
 * can read a request.
 */
package com.callebex.sdk.service.object.request;

import org.joda.time.DateTime;

/**
 * A key operation's request; each builder fills what its operation sends.
 */
public class OtaKeyRequest {

    /**
     * Joda DateTime; null unless CreateKeyBuilder or UpdateKeyBuilder set it.
     */
    private DateTime beginDate;
    private DateTime endDate;
    private String extId;
    /**
     * Set by every builder except CreateKeyBuilder, which names the vehicle instead.
     */
    private Long otaId;
    private String vehicleExtId;
    /**
     * Only CreateKeyBuilder sets it; its long argument is boxed into this Long.
     */
    private Long vehicleId;
    private Boolean enableNow;
    private String security;
    private Integer tokenNbr;
    private Boolean singleShotSecurity;

    /**
     * Private, so requests come only from the nested builders, which may write the private fields
     * because they are members of the same outer class.
     */
    private OtaKeyRequest() {
    }

    public DateTime getBeginDate() {
        return beginDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getExtId() {
        return extId;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getVehicleExtId() {
        return vehicleExtId;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    /**
     * Returns Boolean, so it yields null when unset; unboxing that null to boolean would throw
     * NullPointerException.
     */
    public Boolean isEnableNow() {
        return enableNow;
    }

    public String getSecurity() {
        return security;
    }

    /**
     * Integer, so null when unset; auto-unboxing it to int would throw NullPointerException.
     */
    public Integer getTokenNbr() {
        return tokenNbr;
    }

    public Boolean isSingleShotSecurity() {
        return singleShotSecurity;
    }

    /** A key for a vehicle over a period (createKey). */
    public static class CreateKeyBuilder {

        /**
         * One request per builder; create() returns this same instance every time, so two create()
         * calls give the same object.
         */
        private final OtaKeyRequest request = new OtaKeyRequest();

        /**
         * The long id can't be null; the dates are stored as given, null included, with no check
         * that beginDate comes before endDate.
         */
        public CreateKeyBuilder(long vehicleId, DateTime beginDate, DateTime endDate) {
            request.vehicleId = vehicleId;
            request.beginDate = beginDate;
            request.endDate = endDate;
        }

        public OtaKeyRequest create() {
            return request;
        }
    }

    /** A new period for a key (updateKey). */
    public static class UpdateKeyBuilder {

        private final OtaKeyRequest request = new OtaKeyRequest();

        /**
         * Same shape as CreateKeyBuilder but keyed by the key's otaId rather than the vehicle.
         */
        public UpdateKeyBuilder(long otaId, DateTime beginDate, DateTime endDate) {
            request.otaId = otaId;
            request.beginDate = beginDate;
            request.endDate = endDate;
        }

        public OtaKeyRequest create() {
            return request;
        }
    }

    /** Enabling a key (enableKey). */
    public static class EnableKeyBuilder {

        private final OtaKeyRequest request = new OtaKeyRequest();

        /**
         * Only otaId is sent; both dates stay null.
         */
        public EnableKeyBuilder(long otaId) {
            request.otaId = otaId;
        }

        public OtaKeyRequest create() {
            return request;
        }
    }

    /** A key by its id (getKey, endKey, generateTokens). */
    public static class KeyBuilder {

        private final OtaKeyRequest request = new OtaKeyRequest();

        /**
         * Shared by several operations, which differ only in the call made with the request.
         */
        public KeyBuilder(long otaId) {
            request.otaId = otaId;
        }

        public OtaKeyRequest create() {
            return request;
        }
    }
}

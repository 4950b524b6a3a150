/*
 * Mutable value holder for a key. Only otaId, its setter and enabled are public; the other fields
 * are package-private, visible to code in this package.
 */
package com.callebex.sdk.service.object.response;

import java.util.Date;

/**
 * A stored key as handed to the SDK's user (no tokens).
 */
public class OtaKey {

    /**
     * Boxed, so a key built with the no-arg constructor has a null otaId, while enabled defaults
     * to false.
     */
    Long otaId;
    String extId;
    boolean enabled;
    Date beginDate;
    Date endDate;
    Long vehicleId;

    public OtaKey() {
    }

    /**
     * Stores the six values as given, with no null or date-order checks.
     */
    public OtaKey(Long otaId, String extId, boolean enabled, Date beginDate, Date endDate, Long vehicleId) {
        this.otaId = otaId;
        this.extId = extId;
        this.enabled = enabled;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.vehicleId = vehicleId;
    }

    public Long getOtaId() {
        return otaId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

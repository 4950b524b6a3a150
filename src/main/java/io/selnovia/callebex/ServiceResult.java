package io.selnovia.callebex;

// for use in service.onServiceReady callback
public class ServiceResult extends JObject {

    /**
     * Value of core.isAuthenticated() at the moment the service reported ready.
     */
    boolean authenticated;

    public ServiceResult(boolean auth) {
        this.authenticated = auth;
    }

}

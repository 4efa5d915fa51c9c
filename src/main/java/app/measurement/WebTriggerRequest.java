package app.measurement;

/** A request for the registration of web triggers (MeasurementClient), as the platform takes it. */
public final class WebTriggerRequest {
    public final android.adservices.measurement.WebTriggerRegistrationRequest request;

    public WebTriggerRequest(android.adservices.measurement.WebTriggerRegistrationRequest request) {
        this.request = request;
    }
}

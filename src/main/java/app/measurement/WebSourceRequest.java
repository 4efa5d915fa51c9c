package app.measurement;

/** A request for the registration of web sources (MeasurementClient), as the platform takes it. */
public final class WebSourceRequest {
    public final android.adservices.measurement.WebSourceRegistrationRequest request;

    public WebSourceRequest(android.adservices.measurement.WebSourceRegistrationRequest request) {
        this.request = request;
    }
}

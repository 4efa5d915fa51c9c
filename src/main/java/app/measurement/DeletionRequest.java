package app.measurement;

/** A request for the deletion of registrations (MeasurementClient), as the platform takes it. */
public final class DeletionRequest {
    public final android.adservices.measurement.DeletionRequest request;

    public DeletionRequest(android.adservices.measurement.DeletionRequest request) {
        this.request = request;
    }
}

package transport;

import java.io.IOException;
import java.util.Map;

/**
 * Takes the outcome of one upload that an UploadCallback (PayloadHolder) hands on: the app id,
 * the status code, the failure if any, the response body and its header fields.
 */
public interface PacketSink {
    void report(String appId, int statusCode, IOException e, byte[] responseBody, Map headerFields);
}

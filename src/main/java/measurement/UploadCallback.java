package measurement;

import java.io.IOException;
import java.util.Map;

/** Told the outcome of one upload: status code, the failure if any, the response. */
public interface UploadCallback {
    void onUploadComplete(String appId, int statusCode, IOException e, byte[] responseBody, Map headerFields);
}

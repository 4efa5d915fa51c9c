package app.check;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.FirmwareGrade;

/** Reads a configuration file (a JSON object) into its settings. */
public final class ConfigReader {
    private ConfigReader() {
    }

    /** Reads the reader to its end; text that is not a JSON object fails as an IOException. */
    public static FirmwareGrade read(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        try {
            return new FirmwareGrade(new JSONObject(text.toString()));
        } catch (JSONException e) {
            throw new IOException("not a configuration: " + e.getMessage(), e);
        }
    }
}

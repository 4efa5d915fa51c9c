/*
 * Lets an object supply a bitmap icon and add its own keys to a JSON object.
 */
package app.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public interface BitmapJsonExportable
{
 Bitmap getIcon();

 void writeToJson(JSONObject jsonObject) throws JSONException;
}

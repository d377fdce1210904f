/*
 * Builds a JSON string describing the running device, pairing the hardware model and OS release
 * with a random UUID.
 */
package nl.cyberix.iles.Device;

import android.os.Build;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModel {

    public static String create() throws JSONException {

        JSONObject obj = new JSONObject();

        // A new UUID on every call, so a stable id depends on the caller storing the result.
        String uniqueId = UUID.randomUUID().toString();

        obj.put("Name", "Native." + Build.MODEL + "." + uniqueId);
        obj.put("DeviceUniqueId", uniqueId);
        obj.put("DeviceVersion", Build.VERSION.RELEASE);
        obj.put("Platform", "Android");
        obj.put("PlatformType", "Native");

        return obj.toString();
    }
}

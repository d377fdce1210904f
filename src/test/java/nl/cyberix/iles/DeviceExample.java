/*
 * Each calls line is a JSON array whose first item names a @ReactMethod; its remaining items fill
 * the method's non-Callback parameters in order, and every Callback parameter gets a printer
 * instead. The line is echoed, the method invoked by reflection, and each callback's arguments or
 * the method's thrown cause are printed beneath it.
 */
package nl.cyberix.iles;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.cyberix.iles.Device.DevicePackage;

/**
 * Plays React Native's part under Robolectric: calls the Device module's methods as a calls file
 * (-Dcalls=FILE) lists them, one JSON array a line, and prints what comes back. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {

    @Test
    public void run() throws Exception {

        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

        NativeModule device = null;
        for (NativeModule module : new DevicePackage().createNativeModules(context)) {
            if (module.getName().equals("Device"))
                device = module;
        }

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {

            if (line.isBlank())
                continue;

            JSONArray call = new JSONArray(line);
            Method method = find(device, call.getString(0));
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];

            // next counts JSON items apart from i because callbacks take none: for
            // ["loadDocument","a.txt"] against (String, Callback), i=0 takes item 1 and i=1 gets
            // the printer. Extra items are ignored, and too few make call.get throw.
            for (int i = 0, next = 1; i < types.length; i++) {
                args[i] = types[i] == Callback.class
                        ? (Callback) values -> System.out.println("  callback: " + show(values))
                        : call.get(next++);
            }

            System.out.println(line);
            try {
                method.invoke(device, args);
            }
            catch (InvocationTargetException ex) {
                // Only exceptions thrown inside the module method are caught here, printed by
                // their cause; any other failure ends the run.
                System.out.println("  threw: " + ex.getCause());
            }
        }
    }

    private static Method find(NativeModule module, String name) {

        for (Method method : module.getClass().getMethods()) {
            // The first public annotated method with that name wins; getMethods gives no fixed
            // order among overloads.
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class))
                return method;
        }

        throw new IllegalArgumentException("No @ReactMethod " + name);
    }

    private static String show(Object[] values) {

        List<Object> shown = new ArrayList<>();
        for (Object value : values) {
            // Maps become HashMaps so the printed list shows their keys and values.
            shown.add(value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value);
        }

        return shown.toString();
    }
}

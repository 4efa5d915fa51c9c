package app.hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.model.FixtureColorSource;
import app.model.Unit;

import model.Network2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/**
 * Job 33: a Hue bridge reports each light as {"name", "modelid", "type", "state": {"on", "bri",
 * "colormode", "xy", "hue", "sat", "ct", "reachable"}}; the light's state is read from it, a state
 * the app sent waits until the bridge reports it (or 7 s pass), and a state is sent as the bridge's
 * JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class HueDeviceTest extends AppRun {

    private static JSONObject light(JSONObject state) throws Exception {
        JSONObject light = new JSONObject().put("name", "Desk").put("modelid", "LCT015").put("type", "Extended color light");
        return state == null ? light : light.put("state", state);
    }

    @Test
    public void lightReportsAreReadIntoTheStateAndSentStatesWaitForTheBridge() throws Exception {
        HueGateway bridge = new HueGateway(casa().hueConnector, "00:17:88:01:02:03", "http://127.0.0.1/");
        HueDevice device = new HueDevice(bridge, 3);
        device.unit = new Unit(new Network2(casa().domain, 83));

        device.updateFromJson(light(new JSONObject().put("on", true).put("bri", 200).put("colormode", "xy")
                .put("xy", new JSONArray().put(0.3127).put(0.329)).put("ct", 366).put("reachable", true)));
        assertEquals("Desk", device.deviceName);
        assertEquals("LCT015", device.modelId);
        assertEquals("Extended color light", device.modelType);
        HueState state = device.state;
        assertTrue(state.on);
        assertTrue(state.valid);
        assertEquals(200, state.brightness);
        assertEquals(FixtureColorSource.FixtureColorSourceXYB, state.colorMode);
        assertEquals(0.3127f, state.x, 1e-6f);
        assertEquals(0.329f, state.y, 1e-6f);

        device.updateFromJson(light(new JSONObject().put("on", false).put("bri", 10).put("colormode", "hs")
                .put("hue", 21845).put("sat", 254).put("reachable", true)));
        assertFalse(device.state.on);
        assertEquals(FixtureColorSource.FixtureColorSourceRGB, device.state.colorMode);
        assertEquals(21845, device.state.hue);
        assertEquals(254, device.state.saturation);

        device.updateFromJson(light(new JSONObject().put("on", true).put("bri", 254).put("colormode", "ct").put("ct", 250).put("reachable", true)));
        assertEquals(FixtureColorSource.FixtureColorSourceTemperature, device.state.colorMode);
        assertEquals(250, device.state.colorTemp);

        // A malformed xy reads as 0,0; a light without state is off and unreachable.
        device.updateFromJson(light(new JSONObject().put("on", true).put("bri", 254).put("colormode", "xy")
                .put("xy", new JSONArray().put(0.5)).put("reachable", true)));
        assertEquals(FixtureColorSource.FixtureColorSourceXYB, device.state.colorMode);
        assertEquals(0f, device.state.x, 0f);
        assertEquals(0f, device.state.y, 0f);
        device.updateFromJson(light(null));
        assertFalse(device.state.on);
        assertFalse(device.state.valid);
        assertEquals(FixtureColorSource.FixtureColorSourceTemperature, device.state.colorMode);

        // A state the app sent: reports that differ are not applied until one matches it.
        HueState sent = new HueState();
        sent.valid = true;
        sent.on = true;
        sent.brightness = 127;
        sent.colorMode = FixtureColorSource.FixtureColorSourceTemperature;
        sent.colorTemp = 300;
        HueState before = device.state;
        device.pendingState = sent;
        device.lastCommandTime = System.currentTimeMillis();
        device.updateFromJson(light(new JSONObject().put("on", false).put("bri", 1).put("colormode", "ct").put("ct", 153).put("reachable", true)));
        assertSame(before, device.state);
        assertSame(sent, device.pendingState);
        device.updateFromJson(light(new JSONObject().put("on", true).put("bri", 127).put("colormode", "ct").put("ct", 300).put("reachable", true)));
        assertNull(device.pendingState);
        device.updateFromJson(light(new JSONObject().put("on", true).put("bri", 127).put("colormode", "ct").put("ct", 300).put("reachable", true)));
        assertEquals(sent, device.state);
        // ... or until 7 s have passed since it was sent.
        device.pendingState = sent;
        device.lastCommandTime = System.currentTimeMillis() - 7_500;
        device.updateFromJson(light(new JSONObject().put("on", false).put("bri", 1).put("colormode", "ct").put("ct", 153).put("reachable", true)));
        assertNull(device.pendingState);

        // Sent to the bridge: xy for an xy state, ct for a colour temperature.
        JSONObject xy = new JSONObject(state.toJson().toString());
        assertTrue(xy.getBoolean("on"));
        assertEquals(200, xy.getInt("bri"));
        assertEquals("xy", xy.getString("colormode"));
        assertEquals(0.3127, xy.getJSONArray("xy").getDouble(0), 1e-6);
        assertEquals(0.329, xy.getJSONArray("xy").getDouble(1), 1e-6);
        JSONObject ct = new JSONObject(sent.toJson().toString());
        assertEquals("ct", ct.getString("colormode"));
        assertEquals(300, ct.getInt("ct"));
        assertEquals(127, ct.getInt("bri"));
    }
}

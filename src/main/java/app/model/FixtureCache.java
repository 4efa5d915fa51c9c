/*
 * Supplies Fixture objects by numeric type and builds them from bundled resources when none is
 * cached. getFixture checks the domain's fixture cache, then the static fixtures list. Otherwise
 * it creates a fixture, adds it to the list, loads its JSON description and icon, and marks it
 * loaded. readRawJson does the resource parsing and returns null on any failure.
 */
package app.model;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import veldenia.ambi.R;
import app.log.DeviceLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class FixtureCache {
    /**
     * Shared by all callers and not cleared in this class. A fixture is added before it is loaded,
     * so one whose load fails still stays in the list.
     */
    public static final ArrayList<Fixture> fixtures = new ArrayList();

    public static Fixture getFixture(final int type, final Casa casa) {
        final Domain domain = casa.domain;
        final Fixture demoCached = (Fixture) domain.fixtureCache.get(String.valueOf(type));
        if (demoCached != null) {
            return demoCached;
        }
        for (final Fixture cached : FixtureCache.fixtures) {
            if (cached.fixtureId == type) {
                return cached;
            }
        }
        final Fixture fixture = new Fixture(type, casa);
        FixtureCache.fixtures.add(fixture);
        // getIdentifier returns 0 when no raw resource named demo_device_<type> exists, and that
        // selects the fixture_386 description instead.
        final int did = casa.getResources().getIdentifier("demo_device_" + type, "raw", "veldenia.occhio");
        JSONObject json = readRawJson(did > 0 ? did : R.raw.fixture_386, casa);
        if (json != null) {
            fixture.importFromJson(json);
        } else if (did > 0) {
            json = readRawJson(R.raw.fixture_386, casa);
            if (json != null) {
                fixture.importFromJson(json);
            }
        }
        fixture.fixtureId = type;
        fixture.status = FixtureStatus.FixtureStatusLoaded;
        final int lid = casa.getResources().getIdentifier("demo_lamp" + type, "drawable", "veldenia.occhio");
        // A missing drawable gives an id of 0, so openRawResource throws. The exception is logged
        // and the fixture is returned without new icon data.
        try (final InputStream in = casa.getResources().openRawResource(lid)) {
            fixture.iconData = UiUtils.readBytes(in);
            DeviceLog.info("buildFixture " + type + " lid=" + lid + " did=" + did + " in=" + in + " dataLength=" + fixture.iconData.length);
        } catch (Exception e) {
            DeviceLog.error("buildFixture type=" + type + " e=" + e, e);
        }
        return fixture;
    }

    /**
     * Returns null while the domain is closing, when reading or parsing fails, or when the object
     * has no keys, so callers cannot tell these cases apart.
     */
    public static JSONObject readRawJson(final int res, final Casa casa) {
        if (casa.domain.closing) {
            return null;
        }
        try (final InputStream inputStream = casa.getResources().openRawResource(res)) {
            final byte[] bytes = UiUtils.readBytes(inputStream);
            final String text = new String(bytes, StandardCharsets.UTF_8);
            final JSONObject json = new JSONObject(text);
            if (json.length() > 0) {
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}

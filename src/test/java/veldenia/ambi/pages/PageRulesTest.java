package veldenia.ambi.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import history.HistoryType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Network2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;

/**
 * Rules of two pages that turn outside answers into what the user picks from: the network
 * history list (job 7) sorts the cloud's history entries into backups and snapshots, and the
 * camera page (job 32) hands the text of the first code found in a frame to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest extends AppRun {

    private static long utc(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    @Test
    public void historyEntriesAreSortedIntoBackupsAndSnapshotsNewestFirst() throws Exception {
        Network2 network = new Network2(casa().domain, 81);
        NetworkHistoryPage page = (NetworkHistoryPage) UI.openPage(casa(), "NetworkHistoryPage", NetworkHistoryPage.class, true, true, null, null, null);
        page.network = network;
        idle();

        // The cloud's type 0 is a backup the user made, type 1 a snapshot it took.
        JSONArray history = new JSONArray()
                .put(new JSONObject().put("id", 3).put("type", 0).put("time", "20240501120000").put("deviceName", "Pixel").put("description", "before the party"))
                .put(new JSONObject().put("id", 4).put("type", 1).put("time", "20240502083000").put("deviceName", "Tab"))
                .put(new JSONObject().put("id", 5).put("type", 0).put("time", "20240601120000").put("description", "after"))
                .put(new JSONObject().put("id", 6).put("type", 7).put("time", "20240701120000"))
                .put("not an entry")
                .put(new JSONObject().put("type", 1));
        new NetworkHistoryHandler(page, 3).onResult(8, history);

        List<NetworkHistoryItem> backups = new ArrayList<>(page.historyItems);
        List<NetworkHistoryItem> snapshots = new ArrayList<>(page.otherHistoryItems);
        assertEquals(2, backups.size());
        assertEquals(5, backups.get(0).networkId);
        assertEquals(utc("2024-06-01T12:00:00Z"), backups.get(0).timestamp);
        assertEquals("after", backups.get(0).backupName);
        assertEquals(3, backups.get(1).networkId);
        assertEquals(utc("2024-05-01T12:00:00Z"), backups.get(1).timestamp);
        assertEquals("Pixel", backups.get(1).subtitle);
        assertEquals("before the party", backups.get(1).backupName);
        assertEquals(HistoryType.BACKUP, backups.get(1).type);
        // An entry with no id or time still lists, with id -1 at the epoch, after the dated one.
        assertEquals(2, snapshots.size());
        assertEquals(4, snapshots.get(0).networkId);
        assertEquals(utc("2024-05-02T08:30:00Z"), snapshots.get(0).timestamp);
        assertEquals(HistoryType.SNAPSHOT, snapshots.get(0).type);
        assertEquals(-1, snapshots.get(1).networkId);
        assertEquals(0L, snapshots.get(1).timestamp);

        // A failed request empties both lists.
        new NetworkHistoryHandler(page, 3).onResult(4, null);
        assertTrue(page.historyItems.isEmpty());
        assertTrue(page.otherHistoryItems.isEmpty());
    }

    @Test
    public void theFirstCodeReadInAFrameGoesToTheScanListener() throws Exception {
        AddGatewayPage page = (AddGatewayPage) UI.openPage(casa(), "GatewayBarcodePage", AddGatewayPage.class, true, true, null, null, null);
        List<String> read = new ArrayList<>();
        page.callbacks = text -> read.add(text);
        await("camera session", () -> page.processor != null && page.processor.session != null);

        // A 240x240 NV21 frame: its Y plane is a QR code drawn by zxing's writer, its chroma grey.
        int size = 240;
        BitMatrix code = new QRCodeWriter().encode("RG-1234", BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        byte[] blank = new byte[size * size * 3 / 2];
        Arrays.fill(blank, (byte) 200);

        // A frame without a code hands nothing on; the next frame is taken once it is done.
        assertTrue(page.processor.session.process(blank, size, size, 0));
        await("blank frame done", () -> !page.processor.session.busy);
        assertTrue(read.isEmpty());
        assertTrue(page.processor.session.process(frame, size, size, 0));
        await("code read", () -> !read.isEmpty());
        assertEquals(Arrays.asList("RG-1234"), read);
        assertNotNull(page.binding);
    }
}

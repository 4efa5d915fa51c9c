/*
 * One Runnable serves several reader jobs: priority selects which one run performs, and three
 * constructors fill the shared, loosely typed fields. Selector 0 reads a MIFARE Ultralight tag for
 * DomainNfcReader. Selector 2 reads an NfcV tag, or falls back to Ultralight, for NfcVReader.
 * Selector 1 adds a unit to a network from TagCredentials, and any other value, such as 3 from the
 * third constructor, maps registry devices matching a TagInfo. Outcomes go back through the owning
 * reader's deliver as a ValueItem or an error TextItem. A null tag, or a tag with neither
 * supported technology, ends without any report.
 */
package nfc.reader;


import model.Network2;
import app.notification.style.NotificationStyle;

import app.log.Callback;
import app.log.DeviceLog;
import app.log.TextItem;
import app.log.ValueItem;

import app.model.Bits128;
import app.model.NetworkMode;
import app.model.Unit;
import app.model.ValueFormatter;

import app.check.DeviceRegistry;

import app.pairing.ItemMapper;
import app.pairing.NodeResponseHandler;

import app.ui.handlers.ItemFilter;

import app.ui2.HostActivity;

import faceplate.FaceplateKey;
import faceplate.TagInfo;

import veldenia.ambi.R;
import veldenia.ambi.util.UiUtils;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class TagReadTask implements Runnable {
    /**
     * Holds a Tag, a Unit or a TagInfo depending on the constructor; run casts it according to the
     * selector.
     */
    public final Object reader;
    public final NotificationStyle tag;
    public final Callback device;
    /**
     * Holds a Network2 or a FaceplateKey; both must be Comparable for these assignments to
     * compile.
     */
    public final Comparable context;
    /**
     * Holds a HostActivity, a TagCredentials or a Context depending on the constructor.
     */
    public final Object callback;
    /**
     * Selects the branch in run; it is not a scheduling priority.
     */
    public final int priority;

    /**
     * Used by both readers' onTagDiscovered, which pass selector 0 or 2. The parameter names do
     * not match what they hold: network is the Tag, context the Network2, callback the activity
     * and tagreader the result callback.
     */
    public TagReadTask(NotificationStyle nfcTag, Tag network, Network2 context, HostActivity callback, Callback tagreader, int s) {
        this.priority = s;
        this.tag = nfcTag;
        this.reader = network;
        this.context = context;
        this.callback = callback;
        this.device = tagreader;
    }

    /**
     * Selector 1: stores the network, unit and credentials that run needs to add a unit.
     */
    public TagReadTask(DomainNfcReader discoveryCallback, Network2 callback, Unit reader, TagCredentials activity, NodeResponseHandler device) {
        this.priority = 1;
        this.tag = discoveryCallback;
        this.context = callback;
        this.reader = reader;
        this.callback = activity;
        this.device = device;
    }

    /**
     * Selector 3, which run handles in its default branch.
     */
    public TagReadTask(NfcVReader tagDiscoveryCallback, TagInfo reader, Context device, FaceplateKey unit, ResultCallbackAdapter context) {
        this.priority = 3;
        this.tag = tagDiscoveryCallback;
        this.reader = reader;
        this.context = unit;
        this.callback = device;
        this.device = context;
    }

    @Override
    public final void run() {
        int i = this.priority;
        NotificationStyle nfcTag = this.tag;
        Callback device = this.device;

        switch (i) {
            // Finds the first registry device accepted by an ItemFilter for tagData, turns it into
            // a stream through ValueFormatter, maps each element with ItemMapper and delivers the
            // list. With no match, orElse yields an empty stream, so an empty list is delivered.
            // Only a NoSuchElementException raised inside these calls leads to the text result.
            default: {
                TagInfo tagData = (TagInfo) this.reader;
                Context callback = (Context) this.callback;
                FaceplateKey network2 = (FaceplateKey) this.context;
                NfcVReader tagDiscoveryCallback = (NfcVReader) nfcTag;

                try {
                    Stream transformedDevices = DeviceRegistry.getDevices().stream().filter(new ItemFilter(4, tagData));

                    Optional firstDevice = transformedDevices.findFirst();
                    Optional matchingDevice = firstDevice.map(new ValueFormatter(12));

                    Stream processedDevices = (Stream) matchingDevice.orElse(Stream.empty());
                    List unit = (List) processedDevices.map(new ItemMapper(tagDiscoveryCallback, callback, network2, 2)).collect(Collectors.toList());

                    tagDiscoveryCallback.deliver(new ValueItem(unit), device);
                } catch (NoSuchElementException e) {
                    tagDiscoveryCallback.deliver(new TextItem(""), device);
                }
                return;
            }
            case 2: {
                NfcVReader nfcReader = (NfcVReader) nfcTag;
                Tag tag = (Tag) this.reader;
                // A null tag ends this branch without delivering anything.
                if (tag != null) {
                    Network2 network = (Network2) this.context;
                    Context callback = (Context) this.callback;
                    // A null network, or one not in fast mode, is reported as not supported.
                    // Otherwise NfcV is tried first, and a tag without NfcV goes to the Ultralight
                    // branch below.
                    if (network != null && network.mode.isFastMode()) {
                        NfcV tagDiscover = NfcV.get(tag);
                        if (tagDiscover != null) {
                            try {
                                // Long-range networks are refused before connecting.
                                if (network.isLongRange()) {
                                    nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_photo_modes_not_supported), device);
                                } else {
                                    tagDiscover.connect();
                                    // Only the listed pages are read; the rest stay null
                                    byte[][] pageData = new byte[128][];
                                    int[] pagesToRead = TagConstants.EMPTY_INTS;
                                    // Each listed page number indexes pageData, so every entry
                                    // must be below 128. Pages 48, 49 and 64 to 67 must be among
                                    // those read, since the steps below use them.
                                    for (int index = 0; index < 31; index++) {
                                        int page = pagesToRead[index];
                                        pageData[page] = NfcVReader.readPage(tagDiscover, page);
                                    }
                                    byte[] page80Data = {};
                                    String page49Hex = UiUtils.bytesToHex(pageData[49]);
                                    // Concatenates pages 64 to 67, four bytes each, into 16 bytes:
                                    // page 64 goes at offset 0, page 65 at 4, page 66 at 8 and
                                    // page 67 at 12.
                                    byte[] pages64To67 = new byte[16];
                                    System.arraycopy(pageData[64], 0, pages64To67, 0, 4);
                                    System.arraycopy(pageData[65], 0, pages64To67, 4, 4);
                                    System.arraycopy(pageData[66], 0, pages64To67, 8, 4);
                                    System.arraycopy(pageData[67], 0, pages64To67, 12, 4);
                                    // This buffer is passed to writeHeader with the network and is
                                    // later written to page 90.
                                    byte[] header = new byte[4];
                                    NotificationStyle.writeHeader(header, network);
                                    // Starts from the current contents of page 48, so bytes not
                                    // set below keep their value.
                                    byte[] config = Arrays.copyOf(pageData[48], 4);
                                    int settingsValue = network.getSecondChannel();
                                    int configMode;
                                    // Chooses mode 2 when both the low byte of channels and the
                                    // second channel are nonzero, otherwise 3. For example,
                                    // channels 0x0105 with second channel 4 gives 2, while
                                    // channels 0x0100 gives 3 because its low byte is 0.
                                    if ((network.channels & 0xff) != 0 && settingsValue != 0) {
                                        configMode = 2;
                                    } else {
                                        configMode = 3;
                                    }
                                    // Adds bit 0x08 for NetworkMode2M, so mode 2 becomes 0x0A and
                                    // mode 3 becomes 0x0B; firstByte keeps this value for the 0x40
                                    // step below.
                                    byte firstByte = config[0] = (byte) (network.mode == NetworkMode.NetworkMode2M ? configMode | 8 : configMode);
                                    config[1] = 16;
                                    // Bytes 2 and 3 get a default only when both are zero; an
                                    // existing nonzero pair is kept.
                                    if (config[2] == 0 && config[3] == 0) {
                                        config[2] = 3;
                                        config[3] = -38;
                                    }
                                    byte[] page81Data = {0, 0, 39, 48};
                                    // Sets bit 0x40 only in the copy written to page 88; for
                                    // example, 0x0A becomes 0x4A.
                                    config[0] = (byte) (firstByte | 0x40);
                                    // If any write throws, control jumps to the catch, and the
                                    // writes already made stay on the tag.
                                    NfcVReader.writePage2(tagDiscover, 81, page81Data);
                                    NfcVReader.writePage2(tagDiscover, 88, config);
                                    NfcVReader.writePage2(tagDiscover, 90, header);
                                    NfcVReader.writePage2(tagDiscover, 84, new byte[0]);
                                    NfcVReader.writePage2(tagDiscover, 92, new byte[0]);
                                    NfcVReader.writePage2(tagDiscover, 93, new byte[0]);
                                    NfcVReader.writePage2(tagDiscover, 82, TagConstants.EMPTY_BYTES);
                                    NfcVReader.writePage2(tagDiscover, 80, page80Data);
                                    tagDiscover.close();
                                    // The key joins the hex of page 49 with the hex of pages 64 to
                                    // 67.
                                    String primaryKey = "" + page49Hex + "" + UiUtils.bytesToHex(pages64To67);
                                    nfcReader.deliver(new ValueItem(new TagCredentials(primaryKey, "")), device);
                                }
                            } catch (Exception e) {
                                DeviceLog.error("", e);
                                nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_tag_communication_failed), device);
                            }
                        } else {
                            // Fallback for tags without NfcV; a tag with neither technology ends
                            // without a result.
                            MifareUltralight ultralight = MifareUltralight.get(tag);
                            if (ultralight != null) {
                                try {
                                    ultralight.connect();
                                    ultralight.transceive(new byte[0]);
                                    // readPages returns four pages (16 bytes) starting at the
                                    // given page, so page6Hex covers pages 6 to 9.
                                    String page6Hex = UiUtils.bytesToHex(ultralight.readPages(6));
                                    String page4Text = new String(ultralight.readPages(4), StandardCharsets.US_ASCII);
                                    if (!page4Text.matches("")) {
                                        ultralight.close();
                                        nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_invalid_data_on_tag), device);
                                    } else {
                                        boolean hasMarker = page4Text.contains("");
                                        byte[] page10Data = ultralight.readPages(10);
                                        // Without the marker, the hex of pages 6 to 9 must pass
                                        // checks at character offsets 20 and 24, which are bytes
                                        // 10 and 12, or the tag is rejected. For example, the
                                        // check at offset 24 requires bytes 12 to 15, which make
                                        // up page 9, to be zero.
                                        if (!hasMarker
                                                && (!page6Hex.startsWith("", 20) || !page6Hex.startsWith("00000000", 24))) {
                                            ultralight.close();
                                            nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_invalid_data_on_tag), device);
                                        } else {
                                            byte[] page14Data = ultralight.readPages(14);
                                            String page10Hex = UiUtils.bytesToHex(page10Data);
                                            // Two ASCII digits at bytes 2 and 3
                                            int tens = ((page10Data[2] & 0xff) - 48) * 10;
                                            // For example, bytes '0' and '7' (48 and 55) give 0*10
                                            // + 7 = 7, and '1' and '2' give 12.
                                            int tagNumber = (page10Data[3] & 0xff) - 48 + tens;
                                            // A tag without the marker needs at least 4, or it is
                                            // reported as not enough power. Extended support
                                            // counts as present at 7 or more, or with the marker.
                                            if (!hasMarker && tagNumber < 4) {
                                                ultralight.close();
                                                nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_not_enough_power), device);
                                            } else {
                                                boolean supportsExtended = hasMarker || tagNumber >= 7;
                                                boolean writePage25 = hasMarker && network.isLongRange();
                                                // Mode 2M needs extended support and long range
                                                // needs the marker; missing either is reported as
                                                // not supported.
                                                if ((network.mode == NetworkMode.NetworkMode2M && !supportsExtended)
                                                        || (network.isLongRange() && !hasMarker)) {
                                                    ultralight.close();
                                                    nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_photo_modes_not_supported), device);
                                                } else {
                                                    // Pages 20 to 23 are read before any write; their
                                                    // hex becomes part of the key.
                                                    String page20Hex = UiUtils.bytesToHex(ultralight.readPages(20));
                                                    byte[] pageBytes = new byte[4];
                                                    if (page14Data != null) {
                                                        System.arraycopy(page14Data, 0, pageBytes, 0, 4);
                                                    }
                                                    // Sets byte 0 to 32 and byte 1 to computeFlags, and
                                                    // keeps bytes 2 and 3 from page 14. Bit 0x40 of byte
                                                    // 2 is set when page 25 will be written, cleared for
                                                    // other marker tags and otherwise left alone; for
                                                    // example, a byte 2 of 0x05 becomes 0x45 when the
                                                    // bit is set.
                                                    pageBytes[0] = 32;
                                                    pageBytes[1] = NotificationStyle.computeFlags(network, supportsExtended);
                                                    if (writePage25) {
                                                        pageBytes[2] |= 0x40;
                                                    } else if (hasMarker) {
                                                        pageBytes[2] &= ~0x40;
                                                    }
                                                    ultralight.writePage(14, pageBytes);
                                                    // Reuses the same buffer: writeHeader gets it after
                                                    // page 14 is written, and the result goes to page
                                                    // 24.
                                                    NotificationStyle.writeHeader(pageBytes, network);
                                                    ultralight.writePage(24, pageBytes);
                                                    if (writePage25) {
                                                        // Page 25 gets bytes 3, 2, 1 and 0 of the tag
                                                        // settings, in that reversed order.
                                                        Bits128 bits = Bits128.of(network.tagSettings);
                                                        ultralight.writePage(25,
                                                                new byte[]{(byte) bits.getByte(3), (byte) bits.getByte(2),
                                                                (byte) bits.getByte(1), (byte) bits.getByte(0)});
                                                    }
                                                    ultralight.close();
                                                    // Hex characters 16 to 23 of pages 10 to 13 are
                                                    // bytes 8 to 11, which make up page 12; the hex of
                                                    // pages 20 to 23 follows them.
                                                    String primaryKey = "" + page10Hex.substring(16, 24) + "" + page20Hex;
                                                    String secondaryKey = hasMarker ? "" : "";
                                                    nfcReader.deliver(new ValueItem(new TagCredentials(primaryKey, secondaryKey)), device);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_tag_communication_failed), device);
                                }
                            }
                        }
                    } else {
                        nfcReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_photo_modes_not_supported), device);
                    }
                }
                return;
            }
            // Adds a unit from the credentials' two keys to the network, passing the stored Unit
            // and true, and delivers the Unit that comes back. This branch does no tag I/O, and it
            // catches nothing: exceptions propagate.
            case 1: {
                DomainNfcReader domainReader = (DomainNfcReader) nfcTag;
                TagCredentials credentials = (TagCredentials) this.callback;
                Unit unit = ((Network2) this.context).addUnitFromCode(credentials.primaryKey, (Unit) this.reader, true, credentials.secondaryKey);
                domainReader.deliver(new ValueItem(unit), device);
                return;
            }
            case 0: {
                DomainNfcReader domainReader = (DomainNfcReader) nfcTag;
                Tag tag = (Tag) this.reader;
                // This branch applies the same null-tag and fast-mode gates as the NfcV path but
                // uses Ultralight only; a tag without Ultralight ends without a result.
                if (tag != null) {
                    Network2 network = (Network2) this.context;
                    Context callback = (Context) this.callback;
                    if (network != null && network.mode.isFastMode()) {
                        MifareUltralight tagData2 = MifareUltralight.get(tag);
                        if (tagData2 != null) {
                            try {
                                tagData2.connect();
                                tagData2.transceive(new byte[0]);

                                // Hex of pages 28 to 31; its first 8 characters, bytes 0 to 3
                                // (page 28), start the key.
                                String pages = UiUtils.bytesToHex(tagData2.readPages(28));
                                if (!new String(tagData2.readPages(20), StandardCharsets.US_ASCII).startsWith("")) {
                                    tagData2.close();
                                    domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_invalid_data_on_tag), device);
                                } else {
                                    // Pages 24 to 27; byte 0 must equal 80, or the tag is
                                    // rejected.
                                    byte[] binaryData = tagData2.readPages(24);

                                    if (binaryData[0] != 80) {
                                        tagData2.close();
                                        domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_invalid_data_on_tag), device);
                                    } else {
                                        // Two ASCII digits at bytes 3 and 4
                                        int remainingMinutes = ((binaryData[3] & 0xff) - 48) * 10;
                                        int remainingSeconds = (binaryData[4] & 0xff) - 48;

                                        // For example, bytes '1' and '5' give 10 + 5 = 15; a total
                                        // below 2 is reported as not enough power.
                                        int totalRemainingTime = remainingMinutes + remainingSeconds;
                                        if (totalRemainingTime < 2) {
                                            tagData2.close();
                                            domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_not_enough_power), device);
                                        } else if (network.isLongRange()) {
                                            tagData2.close();
                                            domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_photo_modes_not_supported), device);
                                        } else {
                                            // Pages 32 to 35, whose hex is appended to the key.
                                            String networkUuidHex = UiUtils.bytesToHex(tagData2.readPages(32));

                                            byte[] newData = new byte[4];
                                            newData[0] = 32;

                                            byte flags = NotificationStyle.computeFlags(network, true);
                                            NotificationStyle.writeHeader(newData, network);
                                            // Byte 3 is set after writeHeader, so flags replaces
                                            // anything written there, while byte 0, set earlier to
                                            // 32, may be overwritten by writeHeader.
                                            newData[3] = flags;
                                            tagData2.writePage(65, newData);
                                            tagData2.writePage(73, new byte[0]);

                                            tagData2.close();
                                            String primaryKey = "" + pages.substring(0, 8) + "" + networkUuidHex;

                                            // The secondary key is null here; equals and hashCode
                                            // both accept a null key.
                                            TagCredentials credentials = new TagCredentials(primaryKey, null);
                                            domainReader.deliver(new ValueItem(credentials), device);
                                        }
                                    }
                                }
                            } catch (Exception e3) {
                                // Any I/O failure is reported as a communication failure without
                                // logging.
                                domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_tag_communication_failed), device);
                            }
                        }
                    } else {
                        domainReader.deliver(new TextItem((HostActivity) callback, R.string.nfc_photo_modes_not_supported), device);
                    }
                }
                return;
            }
        }
    }
}

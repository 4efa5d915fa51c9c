/*
 * Parses a firmware image held in a byte array into header fields, a list of per-block byte arrays
 * and, for one format, a 64-byte signature, and renders a short readable label for it. The
 * constructor compares a stored checksum with one computed over the rest of the image and splits
 * blocks only when they match. The format word then chooses between legacy blocks, which
 * readLegacyBlock rebuilds with their own checksum, and blocks copied as header plus payload.
 * describe uses only the flags, version and device fields that the constructor fills in.
 */
package app.model;


import app.log.DeviceLog;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.log.BigEndianDataOutputStream;
import app.log.VarIntDataInput;
import text.StringFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public final class FirmwarePackage {
    public int format;
    public short version;
    public short device;
    public short board;
    public short flags;
    public short blockCount;
    /**
     * Each element is a byte[], either a rebuilt legacy block or a copied header plus payload,
     * kept in image order.
     */
    public ArrayList blocks;
    /**
     * True only when the stored checksum matched and the format word was one of the two recognised
     * values.
     */
    public boolean passed;
    /**
     * Set only for the second format; it stays null otherwise or if reading it fails.
     */
    public byte[] signature;

    public FirmwarePackage(byte[] byArray) {
        System.currentTimeMillis();
        VarIntDataInput byReference = new VarIntDataInput(byArray);
        try {
            this.format = byReference.readInt();
            int n = byReference.readInt();
            // The first two ints are the format word and the stored checksum. The checksum is
            // computed from the current position to the end, so it covers every byte after those
            // eight, for example bytes 8 to 99 of a 100-byte image.
            int n2 = UiUtils.checksum(byReference.getBuffer(), byReference.getPosition(), byReference.available());
            // Header fields are read as unsigned 16-bit values and narrowed to short, so values
            // above 32767 come out negative.
            this.version = (short)byReference.readUnsignedShort();
            this.device = (short)byReference.readUnsignedShort();
            this.board = (short)byReference.readUnsignedShort();
            this.flags = (short)byReference.readUnsignedShort();
            this.blockCount = (short)byReference.readUnsignedShort();
            this.blocks = new ArrayList();
            int n3 = 0;
            // On a mismatch, blocks stays empty and no signature is parsed, but the debug log
            // still records both checksums.
            this.passed = n == n2;
            if (this.passed) {
                if (format == -900071423) {
                    // Legacy images carry no usable count here: blocks are read until eight or
                    // fewer bytes remain, and each is tagged with its running index.
                    while (byReference.available() > 8) {
                        this.blocks.add(FirmwarePackage.readLegacyBlock(byReference, n3++));
                    }
                } else if (format == -900071422) {
                    // In this format the header's blockCount decides how many blocks are read.
                    while (n3 < this.blockCount) {
                        BigEndianDataOutputStream binaryWriter = new BigEndianDataOutputStream(256);
                        try {
                            // 16-byte block header, its byte 14 holds the payload length
                            byReference.writeTo(binaryWriter, 16);
                            // The payload length is read back from the bytes just written, so the
                            // header copy must come first. Masking with 0xFF keeps lengths from
                            // 128 to 255 positive.
                            byReference.writeTo(binaryWriter, binaryWriter.getBuffer()[14] & 0xFF);
                        }
                        catch (Exception exception) {
                            DeviceLog.error("consumeBlockFrom " + exception, exception);
                        }
                        this.blocks.add(binaryWriter.toByteArray2());
                        ++n3;
                    }
                    try {
                        // A 16-bit value between the blocks and the signature is read and
                        // discarded.
                        byReference.readUnsignedShort();
                        this.signature = byReference.readBytes(64);
                    }
                    catch (IOException iOException) {
                        DeviceLog.error(this + " readAddonVersion failed " + iOException, iOException);
                    }
                } else {
                    // An unknown format word marks the package as failed even when the checksum
                    // matched.
                    this.passed = false;
                }
            }
            DeviceLog.debug(String.format(Locale.US,
                    "Firmware: format=%08x length=%d, version=%x, flags=%x, device=%x, board=%x, blockCount=%d, passed=%b, crc1=%x, crc2=%x, signature=%s",
                    Integer.valueOf(this.format), Integer.valueOf(byArray.length), Integer.valueOf(this.version), Integer.valueOf(this.flags),
                    Integer.valueOf(this.device), Integer.valueOf(this.board), Integer.valueOf(this.blockCount), Boolean.valueOf(this.passed),
                    Integer.valueOf(n), Integer.valueOf(n2), UiUtils.toHexString(this.signature)));
        }
        catch (IOException iOException) {
            // An IOException in the header is only logged, and the fields read before it keep
            // their values.
            DeviceLog.error("FirmwarePackage failed " + iOException, iOException);
        }
    }

    /**
     * Builds the display label. Bit 1 of flags yields a fixed string plus the device number.
     * Otherwise a variant index is taken from bits 12 to 14, so flags 0x3000 gives index 3. An
     * out-of-range index falls back to legacy, and index 0 picks normal or legacy depending on
     * whether version exceeds 10751.
     */
    public final String describe(Casa casa) {
        short flags = this.flags;
        if ((flags & 2) != 0) {
            return UiUtils.getString(casa, 2131820975) + "/" + (int)this.device;
        }
        int fw_Value = flags >> 12 & 7;
        short s = this.version;
        FirmwareVariant variant;
        if (fw_Value != 0) {
            FirmwareVariant[] variants = FirmwareVariant.values();
            if (fw_Value >= 0 && fw_Value < variants.length) {
                variant = variants[fw_Value];
            } else {
                variant = FirmwareVariant.FirmwareVariant_Legacy;
            }
        } else if (s > 10751) {
            variant = FirmwareVariant.FirmwareVariant_Normal;
        } else {
            variant = FirmwareVariant.FirmwareVariant_Legacy;
        }
        // Variants whose value exceeds 1 get a grade-based label from UiUtils.formatGrade, where
        // bit 2 selects grade index 0 or 1.
        if (variant.value > 1) {
            int n2 = (flags & 4) >> 2;
            FirmwareGrade[] grades = FirmwareGrade.values();
            FirmwareGrade grade;
            if (n2 >= 0 && n2 < grades.length) {
                grade = grades[n2];
            } else {
                grade = FirmwareGrade.FirmwareGradeRegular;
            }
            return UiUtils.formatGrade(casa, grade, variant, s);
        }
        int n;
        // Other variants pick a string resource by priority: bit 4 first, then bit 3, then the
        // grade from bit 2.
        if ((flags & 0x10) != 0) {
            n = 2131820973;
        } else if ((flags & 8) != 0) {
            n = 2131820977;
        } else {
            int n2 = (flags & 4) >> 2;
            FirmwareGrade[] grades = FirmwareGrade.values();
            FirmwareGrade grade;
            if (n2 >= 0 && n2 < grades.length) {
                grade = grades[n2];
            } else {
                grade = FirmwareGrade.FirmwareGradeRegular;
            }
            n = grade == FirmwareGrade.FirmwareGradeRegular ? 2131820976 : 2131820974;
        }
        String object = UiUtils.getString(casa, n);
        Locale locale = Locale.US;
        // The resource string is filled with a separator and the version as rendered by
        // UiUtils.versionString.
        return StringFormat.format(object, "/", UiUtils.versionString(s));
    }

    /**
     * Rebuilds one legacy block as a header of four ints followed by the payload. The ints are a
     * checksum placeholder, the block index, the first value read and the payload length. For
     * example, a payload length of 32 yields 48 bytes, and the checksum covers the last 44 of
     * them.
     */
    public static byte[] readLegacyBlock(VarIntDataInput byReference, int n) {
        BigEndianDataOutputStream binaryWriter = new BigEndianDataOutputStream(256);
        try {
            int n2 = byReference.readInt();
            int n3 = byReference.readInt();
            binaryWriter.reset2();
            binaryWriter.writeSwappedInt(0);
            binaryWriter.writeSwappedInt(n);
            binaryWriter.writeSwappedInt(n2);
            binaryWriter.writeSwappedInt(n3);
            // Exactly n3 bytes are copied from the input. On failure the error is logged and the
            // block is returned with whatever had been written.
            byReference.writeTo(binaryWriter, n3);
        }
        catch (IOException iOException) {
            DeviceLog.error("consumeLegacyBlockFrom " + iOException, iOException);
        }
        // checksum over everything after the first 4 bytes, stored little-endian in those 4 bytes
        int checksum = UiUtils.checksum(binaryWriter.getBuffer(), 4, binaryWriter.getCount() - 4);
        byte[] checksumBytes = {(byte)(checksum & 0xFF), (byte)(checksum >> 8 & 0xFF), (byte)(checksum >> 16 & 0xFF), (byte)(checksum >> 24 & 0xFF)};
        // The checksum is patched into the writer's backing buffer before toByteArray2 is called,
        // so the returned bytes include it.
        byte[] byArray = binaryWriter.getBuffer();
        if (byArray != null) {
            System.arraycopy(checksumBytes, 0, byArray, 0, 4);
        }
        return binaryWriter.toByteArray2();
    }
}

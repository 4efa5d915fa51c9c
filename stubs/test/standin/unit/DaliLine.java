/*
 * The DALI line behind the stand-in BLE unit (test support, not a real bus): a few control gear
 * that answer forward frames of IEC 62386-102 the way gear do (short, group, broadcast and special
 * addressing; DTR0/DTR1/DTR2; queries of status, levels, groups, random address, device type;
 * memory bank reads and writes; addressing with INITIALISE/RANDOMISE/SEARCHADDR/COMPARE/WITHDRAW/
 * PROGRAM SHORT ADDRESS; device-type extended queries from a per-gear table). Every answer is
 * computed from the frame and the gear's own state. Answers are 16-bit: 0..255 a backward frame,
 * 256 no answer, 65535 a collision of several gear answering at once.
 */
package standin.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class DaliLine {
    public static final int NO_ANSWER = 256;
    public static final int COLLISION = 65535;

    /** One control gear on the line. */
    public static final class Gear {
        public int shortAddress = 255;
        public int deviceType;
        public int actualLevel = 254;
        public int maxLevel = 254;
        public int minLevel = 1;
        public int physicalMin = 1;
        public int powerOnLevel = 254;
        public int failureLevel = 254;
        public int fadeRate = 7;
        public int groups;
        public int randomAddress;
        public boolean lampFailure;
        public boolean powerCycleSeen = true;
        public final int[] scenes = new int[16];
        /** Memory banks; bank 0 byte 0 holds the last address of the bank. */
        public final Map<Integer, byte[]> banks = new HashMap<>();
        /** Answers of device-type extended queries (opcode 0xE0..0xFF) of this gear's type. */
        public final Map<Integer, Integer> extended = new HashMap<>();
        boolean withdrawn;
        boolean writeEnabled;

        public Gear(int shortAddress, int deviceType, long gtin, long serial) {
            this.shortAddress = shortAddress;
            this.deviceType = deviceType;
            java.util.Arrays.fill(scenes, 255);
            // Memory bank 0 as IEC 62386-102 lays it out: last address, last accessible bank,
            // GTIN (6), firmware version (2), identification number (8), hardware version (2),
            // 101/102/103 versions, device and gear counts, index.
            byte[] bank0 = new byte[0x1b];
            bank0[0] = 0x1a;
            bank0[2] = 0;
            for (int i = 0; i < 6; i++) {
                bank0[3 + i] = (byte) (gtin >>> (8 * (5 - i)));
            }
            bank0[9] = 1;
            bank0[10] = 0;
            for (int i = 0; i < 8; i++) {
                bank0[11 + i] = (byte) (serial >>> (8 * (7 - i)));
            }
            bank0[0x13] = 1;
            bank0[0x15] = 8;
            bank0[0x16] = 8;
            bank0[0x17] = (byte) 0xff;
            bank0[0x19] = 1;
            banks.put(0, bank0);
            randomAddress = (int) (serial & 0xffffff);
        }

        int status() {
            int s = 0;
            if (lampFailure) s |= 2;
            if (actualLevel > 0) s |= 4;
            if (shortAddress == 255) s |= 0x40;
            if (powerCycleSeen) s |= 0x80;
            return s;
        }
    }

    public final List<Gear> gear = new ArrayList<>();
    private int dtr0;
    private int dtr1;
    private int dtr2;
    private int enabledType = -1;
    private boolean initialised;
    private long searchAddress = 0xffffff;
    private final Random random = new Random();

    public synchronized Gear add(int shortAddress, int deviceType, long gtin, long serial) {
        Gear g = new Gear(shortAddress, deviceType, gtin, serial);
        gear.add(g);
        return g;
    }

    /** Sends one 16-bit forward frame and returns the 16-bit answer. */
    public synchronized int send(int addressByte, int opcode) {
        addressByte &= 0xff;
        opcode &= 0xff;
        if (addressByte >= 0xa0 && addressByte <= 0xcb && (addressByte & 1) == 1) {
            return special(addressByte, opcode);
        }
        List<Gear> targets = addressed(addressByte);
        int typeForThisFrame = enabledType;
        enabledType = -1;
        if ((addressByte & 1) == 0) {
            // direct arc power
            for (Gear g : targets) {
                g.actualLevel = arc(g, opcode);
                g.powerCycleSeen = false;
            }
            return NO_ANSWER;
        }
        int answer = NO_ANSWER;
        int answers = 0;
        for (Gear g : targets) {
            int a = command(g, opcode, typeForThisFrame);
            if (a != NO_ANSWER) {
                answers++;
                answer = a;
            }
        }
        return answers > 1 ? COLLISION : answer;
    }

    private List<Gear> addressed(int addressByte) {
        List<Gear> out = new ArrayList<>();
        for (Gear g : gear) {
            if ((addressByte & 0xfe) == 0xfe) {
                out.add(g);
            } else if ((addressByte & 0xe0) == 0x80) {
                int group = (addressByte >> 1) & 0x0f;
                if ((g.groups & (1 << group)) != 0) out.add(g);
            } else if ((addressByte & 0x80) == 0) {
                if (g.shortAddress == ((addressByte >> 1) & 0x3f)) out.add(g);
            } else if ((addressByte & 0xfe) == 0xfc) {
                if (g.shortAddress == 255) out.add(g);
            }
        }
        return out;
    }

    private static int arc(Gear g, int level) {
        if (level == 255) return g.actualLevel;
        if (level == 0) return 0;
        return Math.max(g.minLevel, Math.min(g.maxLevel, level));
    }

    private int command(Gear g, int op, int type) {
        if (op >= 0xe0 && type >= 0) {
            if (type != g.deviceType) return NO_ANSWER;
            Integer v = g.extended.get(op);
            return v == null ? NO_ANSWER : v & 0xff;
        }
        if (op >= 0x10 && op <= 0x1f) {
            g.actualLevel = arc(g, g.scenes[op & 0x0f]);
            return NO_ANSWER;
        }
        if (op >= 0x40 && op <= 0x4f) {
            g.scenes[op & 0x0f] = dtr0;
            return NO_ANSWER;
        }
        if (op >= 0x50 && op <= 0x5f) {
            g.scenes[op & 0x0f] = 255;
            return NO_ANSWER;
        }
        if (op >= 0x60 && op <= 0x6f) {
            g.groups |= 1 << (op & 0x0f);
            return NO_ANSWER;
        }
        if (op >= 0x70 && op <= 0x7f) {
            g.groups &= ~(1 << (op & 0x0f));
            return NO_ANSWER;
        }
        if (op >= 0xb0 && op <= 0xbf) {
            return g.scenes[op & 0x0f];
        }
        switch (op) {
            case 0x00: g.actualLevel = 0; return NO_ANSWER;
            case 0x01: g.actualLevel = arc(g, Math.min(g.maxLevel, g.actualLevel + 1)); return NO_ANSWER;
            case 0x02: g.actualLevel = g.actualLevel == 0 ? 0 : arc(g, g.actualLevel - 1); return NO_ANSWER;
            case 0x05: g.actualLevel = g.maxLevel; return NO_ANSWER;
            case 0x06: g.actualLevel = g.minLevel; return NO_ANSWER;
            case 0x20:
                g.actualLevel = 254; g.maxLevel = 254; g.minLevel = g.physicalMin; g.powerOnLevel = 254;
                g.failureLevel = 254; g.groups = 0; java.util.Arrays.fill(g.scenes, 255); g.powerCycleSeen = true;
                return NO_ANSWER;
            case 0x21: dtr0 = g.actualLevel; return NO_ANSWER;
            case 0x2a: g.maxLevel = Math.max(g.minLevel, Math.min(254, dtr0)); return NO_ANSWER;
            case 0x2b: g.minLevel = Math.max(g.physicalMin, Math.min(g.maxLevel, dtr0)); return NO_ANSWER;
            case 0x2c: g.failureLevel = dtr0; return NO_ANSWER;
            case 0x2d: g.powerOnLevel = dtr0; return NO_ANSWER;
            case 0x2f: g.fadeRate = dtr0 & 0x0f; return NO_ANSWER;
            case 0x80: g.shortAddress = dtr0 == 255 ? 255 : (dtr0 >> 1) & 0x3f; return NO_ANSWER;
            case 0x81: g.writeEnabled = true; return NO_ANSWER;
            case 0x90: return g.status();
            case 0x91: return 0xff;
            case 0x92: return g.lampFailure ? 0xff : NO_ANSWER;
            case 0x93: return g.actualLevel > 0 ? 0xff : NO_ANSWER;
            case 0x95: return g.powerCycleSeen ? 0xff : NO_ANSWER;
            case 0x96: return g.shortAddress == 255 ? 0xff : NO_ANSWER;
            case 0x97: return 8;
            case 0x98: return dtr0;
            case 0x99: return g.deviceType;
            case 0x9a: return g.physicalMin;
            case 0x9b: return g.powerCycleSeen ? 0xff : NO_ANSWER;
            case 0x9c: return dtr1;
            case 0x9d: return dtr2;
            case 0xa0: return g.actualLevel;
            case 0xa1: return g.maxLevel;
            case 0xa2: return g.minLevel;
            case 0xa3: return g.powerOnLevel;
            case 0xa4: return g.failureLevel;
            case 0xa5: return (7 << 4) | g.fadeRate;
            case 0xc0: return g.groups & 0xff;
            case 0xc1: return (g.groups >> 8) & 0xff;
            case 0xc2: return (g.randomAddress >> 16) & 0xff;
            case 0xc3: return (g.randomAddress >> 8) & 0xff;
            case 0xc4: return g.randomAddress & 0xff;
            case 0xc5: return readMemory(g);
            default: return NO_ANSWER;
        }
    }

    private int readMemory(Gear g) {
        byte[] bank = g.banks.get(dtr1);
        if (bank == null || dtr0 >= bank.length) {
            return NO_ANSWER;
        }
        int value = bank[dtr0] & 0xff;
        if (dtr0 < 255) dtr0++;
        return value;
    }

    private int special(int address, int data) {
        switch (address) {
            case 0xa1: initialised = false; for (Gear g : gear) g.withdrawn = false; return NO_ANSWER;
            case 0xa3: dtr0 = data; return NO_ANSWER;
            case 0xa5:
                initialised = true;
                for (Gear g : gear) g.withdrawn = false;
                return NO_ANSWER;
            case 0xa7:
                if (initialised) for (Gear g : gear) g.randomAddress = random.nextInt(0x1000000);
                return NO_ANSWER;
            case 0xa9: {
                if (!initialised) return NO_ANSWER;
                int n = 0;
                for (Gear g : gear) if (!g.withdrawn && g.randomAddress <= searchAddress) n++;
                return n == 0 ? NO_ANSWER : n == 1 ? 0xff : COLLISION;
            }
            case 0xab:
                for (Gear g : gear) if (initialised && g.randomAddress == searchAddress) g.withdrawn = true;
                return NO_ANSWER;
            case 0xb1: searchAddress = (searchAddress & 0x00ffff) | ((long) data << 16); return NO_ANSWER;
            case 0xb3: searchAddress = (searchAddress & 0xff00ff) | ((long) data << 8); return NO_ANSWER;
            case 0xb5: searchAddress = (searchAddress & 0xffff00) | data; return NO_ANSWER;
            case 0xb7:
                for (Gear g : gear) {
                    if (initialised && g.randomAddress == searchAddress) {
                        g.shortAddress = data == 255 ? 255 : (data >> 1) & 0x3f;
                    }
                }
                return NO_ANSWER;
            case 0xb9: {
                for (Gear g : gear) if (initialised && g.shortAddress == ((data >> 1) & 0x3f)) return 0xff;
                return NO_ANSWER;
            }
            case 0xbb: {
                for (Gear g : gear) {
                    if (initialised && !g.withdrawn && g.randomAddress == searchAddress) {
                        return g.shortAddress == 255 ? 0xff : (g.shortAddress << 1) | 1;
                    }
                }
                return NO_ANSWER;
            }
            case 0xc1: enabledType = data; return NO_ANSWER;
            case 0xc3: dtr1 = data; return NO_ANSWER;
            case 0xc5: dtr2 = data; return NO_ANSWER;
            case 0xc7:
            case 0xc9: {
                int answer = NO_ANSWER;
                for (Gear g : gear) {
                    byte[] bank = g.banks.get(dtr1);
                    if (g.writeEnabled && bank != null && dtr0 < bank.length && !(dtr1 == 0)) {
                        bank[dtr0] = (byte) data;
                        if (address == 0xc7) answer = data;
                    }
                }
                if (dtr0 < 255) dtr0++;
                return answer;
            }
            default: return NO_ANSWER;
        }
    }
}

package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.gatt.PairingOperation;
import app.log.BigEndianDataOutputStream;
import app.log.VarIntDataInput;
import app.model.DeviceKey;
import app.model.MacAddress;
import start.AppRun;

/** The secure session's frames and counters, and the pairing challenge's signature check. */
@RunWith(RobolectricTestRunner.class)
public class SecureConnectionTest extends AppRun {
    private static final byte[] KEY = java.util.HexFormat.of().parseHex("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
    private static final byte[] NONCE = "nonce of 16 byte".getBytes();
    private static final byte[] PLAIN = "a command of 21 bytes".getBytes();

    private SecureConnection session() {
        SecureConnection conn = new SecureConnection(new MacAddress(new byte[] {1, 2, 3, 4, 5, 6}), casa().bluetoothConnector);
        conn.sessionKey2 = KEY.clone();
        conn.sessionNonce = NONCE.clone();
        return conn;
    }

    /** A frame: counter (little-endian), AES-CTR of the data with the counter at nonceAt in the nonce, CMAC of both. */
    private static byte[] frame(byte[] key, int counter, int nonceAt) throws Exception {
        byte[] frame = new byte[4 + PLAIN.length + 16];
        ByteBuffer.wrap(frame).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(counter);
        byte[] iv = NONCE.clone();
        System.arraycopy(frame, 0, iv, nonceAt, 4);
        Arrays.fill(iv, 12, 16, (byte) 0);
        Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
        ctr.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ctr.doFinal(PLAIN, 0, PLAIN.length, frame, 4);
        System.arraycopy(cmac(key, frame, 4 + PLAIN.length), 0, frame, 4 + PLAIN.length, 16);
        return frame;
    }

    /** AES-CMAC (RFC 4493) of the first length bytes of data. */
    public static byte[] cmac(byte[] key, byte[] data, int length) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] k1 = twice(aes.doFinal(new byte[16]));
        int blocks = Math.max(1, (length + 15) / 16);
        byte[] state = new byte[16];
        for (int b = 0; b < blocks; b++) {
            byte[] block = Arrays.copyOfRange(data, b * 16, b * 16 + 16);
            int taken = Math.min(16, length - b * 16);
            if (b == blocks - 1) {
                Arrays.fill(block, taken, 16, (byte) 0);
                byte[] k = taken == 16 ? k1 : twice(k1);
                if (taken < 16) {
                    block[taken] = (byte) 0x80;
                }
                for (int i = 0; i < 16; i++) {
                    block[i] ^= k[i];
                }
            }
            for (int i = 0; i < 16; i++) {
                state[i] ^= block[i];
            }
            state = aes.doFinal(state);
        }
        return state;
    }

    private static byte[] twice(byte[] block) {
        BigInteger doubled = new BigInteger(1, block).shiftLeft(1);
        if (block[0] < 0) {
            doubled = doubled.xor(BigInteger.valueOf(0x87));
        }
        byte[] raw = doubled.toByteArray();
        return Arrays.copyOfRange(raw, raw.length - 16, raw.length);
    }

    /** The data of a unit's frame as the session opens it, or null where it refuses the frame. */
    private static byte[] open(SecureConnection conn, byte[] frame) {
        VarIntDataInput input = new VarIntDataInput(frame);
        return conn.onPacketReceived(input, 0) ? input.readRemaining() : null;
    }

    @Test
    public void framesAreSealedAndOpenedUnderTheCounterRules() throws Exception {
        SecureConnection conn = session();
        byte[] key = conn.sessionKey2;

        // The app's frame carries its counter in nonce bytes 4..7, the unit's in bytes 0..3.
        BigEndianDataOutputStream out = new BigEndianDataOutputStream(64);
        out.write(new byte[4]);
        out.write(PLAIN);
        conn.onMessageReceived(out, 7);
        assertArrayEquals("sealed by the app", frame(key, 7, 4), out.toByteArray2());

        assertArrayEquals("opened", PLAIN, open(conn, frame(key, 1, 0)));
        byte[] tampered = frame(key, 2, 0);
        tampered[tampered.length - 1] ^= 1;
        assertNull("tampered MAC", open(conn, tampered));
        assertNull("another key", open(conn, frame(new byte[16], 2, 0)));
        assertArrayEquals("a refused frame leaves the counter", PLAIN, open(conn, frame(key, 2, 0)));
        assertNull("replayed counter", open(conn, frame(key, 2, 0)));
        assertNull("older counter", open(conn, frame(key, 1, 0)));
        assertNull("100 ahead", open(conn, frame(key, 102, 0)));
        assertArrayEquals("99 ahead", PLAIN, open(conn, frame(key, 101, 0)));
    }

    private static KeyPair p256() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** 32 bytes, least significant first. */
    private static byte[] littleEndian(BigInteger value) {
        byte[] out = new byte[32];
        byte[] raw = value.toByteArray();
        for (int i = 0; i < 32 && i < raw.length; i++) {
            out[i] = raw[raw.length - 1 - i];
        }
        return out;
    }

    /** A unit's key as the app keeps it: X then Y, each little-endian. */
    private static DeviceKey unitKey(int id, KeyPair key) {
        ECPublicKey pub = (ECPublicKey) key.getPublic();
        byte[] raw = new byte[64];
        System.arraycopy(littleEndian(pub.getW().getAffineX()), 0, raw, 0, 32);
        System.arraycopy(littleEndian(pub.getW().getAffineY()), 0, raw, 32, 32);
        return new DeviceKey(id, raw, true);
    }

    /**
     * An ECDSA signature as the unit sends it: r then s, each little-endian. Drawn until r or s is
     * shorter than 32 bytes, the case whose DER integer must drop its leading zero.
     */
    private static byte[] sign(KeyPair key, byte[] data) throws Exception {
        BigInteger r;
        BigInteger s;
        do {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(key.getPrivate());
            signer.update(data);
            byte[] der = signer.sign();
            r = new BigInteger(1, Arrays.copyOfRange(der, 4, 4 + der[3]));
            s = new BigInteger(1, Arrays.copyOfRange(der, 6 + der[3], der.length));
        } while (r.bitLength() > 248 && s.bitLength() > 248);
        byte[] out = new byte[64];
        System.arraycopy(littleEndian(r), 0, out, 0, 32);
        System.arraycopy(littleEndian(s), 0, out, 32, 32);
        return out;
    }

    /** The unit's answer to the challenge: type, key id, signature. */
    private static VarIntDataInput answer(int type, int keyId, byte[] signature) {
        byte[] packet = ByteBuffer.allocate(69).put((byte) type).putInt(keyId).put(signature).array();
        return new VarIntDataInput(packet);
    }

    @Test
    public void pairingRefusesAChallengeAnswerNotSignedByTheUnitsKey() throws Exception {
        KeyPair unit = p256();
        KeyPair other = p256();
        SecureConnection conn = session();
        conn.publicKey = (ECPublicKey) p256().getPublic();
        DeviceKey key = unitKey(9, unit);
        byte[] digest = "01:02:03:04:05:06 and 32 random bytes of the challenge".getBytes();

        assertTrue("signed by the unit's key", conn.verifyData(key, digest, sign(unit, digest)));
        byte[] changed = digest.clone();
        changed[40] ^= 1;
        assertFalse("another digest", conn.verifyData(key, changed, sign(unit, digest)));
        assertFalse("another key", conn.verifyData(key, digest, sign(other, digest)));

        // Through the pairing: a bad signature or an unknown key refuses the unit (reason 4 disables it).
        casa().domain.addKey(key, true);
        PairingOperation pairing = new PairingOperation(conn, conn, null, null, false, null);
        pairing.digest = digest;
        assertFalse(pairing.verifyChallenge(pairing, answer(12, 9, sign(unit, digest))));
        assertFalse("not a challenge answer: failed, not refused", conn.disabled);
        assertFalse(pairing.verifyChallenge(pairing, answer(11, 9, sign(other, digest))));
        assertTrue("bad signature refused", conn.disabled);
        conn.disabled = false;
        assertFalse(pairing.verifyChallenge(pairing, answer(11, 10, sign(unit, digest))));
        assertTrue("unknown key refused", conn.disabled);
    }
}

/*
 * Crypto of the stand-in BLE unit (test support, not the unit's firmware): the unit's side of the
 * secure session the app runs in SecureConnection and NetworkSettings. P-256 keys travel as 64
 * bytes, X then Y, each little-endian; the ECDH secret is reversed, hashed with SHA-256, and the
 * two halves of the digest XORed into a 16-byte AES session key. Packets are AES-CTR (a nonce of
 * 16 bytes with the block counter big-endian in bytes 12..15, data from offset 4) followed by an
 * AES-CMAC (RFC 4493) over the encrypted packet.
 */
package standin.unit;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

final class UnitCrypto {
    private UnitCrypto() {
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** X and Y of the key, 32 bytes each, each little-endian. */
    static byte[] encodePublic(PublicKey key) {
        ECPoint w = ((ECPublicKey) key).getW();
        byte[] out = new byte[64];
        System.arraycopy(reverse(fixed32(w.getAffineX())), 0, out, 0, 32);
        System.arraycopy(reverse(fixed32(w.getAffineY())), 0, out, 32, 32);
        return out;
    }

    static PublicKey decodePublic(byte[] data, int offset, PublicKey sameCurve) throws GeneralSecurityException {
        BigInteger x = new BigInteger(1, reverse(Arrays.copyOfRange(data, offset, offset + 32)));
        BigInteger y = new BigInteger(1, reverse(Arrays.copyOfRange(data, offset + 32, offset + 64)));
        ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(x, y), ((ECPublicKey) sameCurve).getParams());
        return KeyFactory.getInstance("EC").generatePublic(spec);
    }

    /** The session key both sides derive from the ECDH secret. */
    static byte[] sessionKey(PrivateKey own, PublicKey other) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(other, true);
        byte[] secret = reverse(agreement.generateSecret());
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (digest[i] ^ digest[16 + i]);
        }
        return key;
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** XORs length bytes of data from offset 4 with the AES-CTR key stream of key and nonce. */
    static void ctr(byte[] key, byte[] nonce, byte[] data, int length) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] block = nonce.clone();
        for (int done = 0, counter = 0; done < length; done += 16, counter++) {
            block[12] = (byte) (counter >>> 24);
            block[13] = (byte) (counter >>> 16);
            block[14] = (byte) (counter >>> 8);
            block[15] = (byte) counter;
            byte[] stream = aes.doFinal(block);
            for (int i = 0; i < 16 && done + i < length; i++) {
                data[4 + done + i] ^= stream[i];
            }
        }
    }

    /** AES-CMAC of length bytes of data from offset. */
    static byte[] cmac(byte[] key, byte[] data, int offset, int length) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] k1 = doubleBlock(aes.doFinal(new byte[16]));
        byte[] k2 = doubleBlock(k1);
        int blocks = Math.max(1, (length + 15) / 16);
        boolean complete = length > 0 && length % 16 == 0;
        byte[] state = new byte[16];
        for (int b = 0; b < blocks; b++) {
            byte[] block = new byte[16];
            int start = b * 16;
            int count = Math.min(16, length - start);
            if (count > 0) {
                System.arraycopy(data, offset + start, block, 0, count);
            }
            if (b == blocks - 1) {
                if (complete) {
                    xor(block, k1);
                } else {
                    block[Math.max(count, 0)] = (byte) 0x80;
                    xor(block, k2);
                }
            }
            xor(state, block);
            state = aes.doFinal(state);
        }
        return state;
    }

    /** An ECDSA P-256 signature over data as the app reads it: r then s, each little-endian. */
    static byte[] signRaw(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update(data);
        byte[] der = signer.sign();
        // DER: 30 len 02 lr r 02 ls s
        int lr = der[3];
        byte[] r = Arrays.copyOfRange(der, 4, 4 + lr);
        int ls = der[5 + lr];
        byte[] s = Arrays.copyOfRange(der, 6 + lr, 6 + lr + ls);
        byte[] out = new byte[64];
        System.arraycopy(reverse(fixed32(new BigInteger(1, r))), 0, out, 0, 32);
        System.arraycopy(reverse(fixed32(new BigInteger(1, s))), 0, out, 32, 32);
        return out;
    }

    static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    private static byte[] fixed32(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int copy = Math.min(32, raw.length);
        System.arraycopy(raw, raw.length - copy, out, 32 - copy, copy);
        return out;
    }

    private static byte[] doubleBlock(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 15; i++) {
            out[i] = (byte) ((in[i] << 1) | ((in[i + 1] & 0xff) >>> 7));
        }
        out[15] = (byte) (in[15] << 1);
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }

    private static void xor(byte[] target, byte[] with) {
        for (int i = 0; i < 16; i++) {
            target[i] ^= with[i];
        }
    }
}

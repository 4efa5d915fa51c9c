/*
 * Holds a device's public key as raw bytes together with an id and a validity flag, built either
 * from bytes or from a string decoded by UiUtils. toPublicKey rebuilds a java.security
 * elliptic-curve public key from those bytes, taking the curve parameters from another key, and
 * toJson exports the three fields.
 */
package app.model;


import app.log.DeviceLog;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import veldenia.ambi.util.UiUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceKey {

    public final int keyId;
    public final byte[] keyBytes;
    public final boolean valid;

    public DeviceKey(int keyId, byte[] bytes, boolean valid) {
        this.keyId = keyId;
        this.keyBytes = bytes;
        this.valid = valid;
    }

    public DeviceKey(int keyId, String kstr, boolean b) {
        this(keyId, UiUtils.decodeBytes(kstr), b);
    }

    /**
     * Returns null when no reference key is given, when there are no bytes, or when any step
     * throws, in which case the error is logged. Example: 64 bytes split into two 32-byte halves,
     * each reversed to big-endian and read as an unsigned number.
     */
    public final ECPublicKey toPublicKey(ECKey key) {
        if (key == null) {
            return null;
        }
        if (this.keyBytes == null) {
            return null;
        }
        try {
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("EC");
            // The key bytes hold the X and Y coordinates one after the other, each in reversed byte order.
            int length = this.keyBytes.length / 2;
            // With an odd length the halves round down, so the final byte is ignored.
            byte[] bytes = new byte[length];
            System.arraycopy(this.keyBytes, 0, bytes, 0, length);
            byte[] bytes2 = new byte[length];
            System.arraycopy(this.keyBytes, length, bytes2, 0, length);
            UiUtils.reverseRange(bytes, 0, length);
            UiUtils.reverseRange(bytes2, 0, length);
            BigInteger bigInteger = new BigInteger(1, bytes);
            BigInteger bigInteger2 = new BigInteger(1, bytes2);
            ECPoint eCPoint = new ECPoint(bigInteger, bigInteger2);
            // The point must lie on the reference key's curve; if it does not, generatePublic's
            // exception is caught below.
            ECParameterSpec params = key.getParams();
            ECPublicKeySpec eCPublicKeySpec = new ECPublicKeySpec(eCPoint, params);
            return (ECPublicKey) keyFactory.generatePublic(eCPublicKeySpec);
        } catch (Exception e) {
            DeviceLog.error(this + "ecPublicKey " + e, e);
            return null;
        }
    }

    /**
     * A JSONException is logged, and the object is returned with whatever fields were added before
     * the failure.
     */
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.keyId);
            obj.put("key", UiUtils.encodeBytes(this.keyBytes));
            obj.put("valid", this.valid);
        } catch (JSONException je) {
            DeviceLog.error(this + " export failed " + je, je);
        }
        return obj;
    }
}

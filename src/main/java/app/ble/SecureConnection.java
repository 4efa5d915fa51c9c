/*
 * Runs an encrypted BLE session with a device on top of the base connection. onConnectionOpened
 * generates an ephemeral P-256 key pair and, without a gateway, queues a direct session task;
 * sendVersion then sends the public key. Incoming data reaches sendData. Until bit 0x20 of
 * stateFlags is set, it handles handshake opcodes: device info and nonce, the peer key leading to
 * an ECDH session key, then authentication. After that, each packet must pass onPacketReceived,
 * which checks counter and MAC and decrypts, before its event code is dispatched.
 * onMessageReceived encrypts and MACs the stream it is given, and resetConnection clears keys and
 * flags for the next attempt.
 */
package app.ble;





import model.Network2;
import app.model.KeyRole;
import app.model.ThrottledUpdater;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.DataWriter;
import net.torranor.NetworkSettings;

import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.log.VarIntDataInput;

import app.flow.GattEvent;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.GattStepTask;

import app.bluetooth.commands.NetworkConfiguration;

import app.async.DelayedCallback;

import errors.ErrorLog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyAgreement;

import app.model.DeviceKey;
import app.model.Fixture;
import app.model.KeyEntry;
import app.model.MacAddress;

/**
 * Handshake progress lives in stateFlags bits. 0x1 means the connection opened, 0x2 the version
 * step ran, 0x4 the public key was sent, 0x8 key agreement was attempted, 0x10 the session key was
 * derived, 0x20 the handshake finished so input is treated as encrypted, and 0x40 the access role
 * was settled.
 */
public final class SecureConnection extends BtDeviceConnection {
    /**
     * Operation used for traffic when no gateway is attached; replaced on every connection open
     * and removed on reset.
     */
    public GattStepTask directSession;
    public int stateFlags;
    /**
     * SHA-256 over the highest-role key, this side's public key coordinates and the session key. A
     * role above 0 in event 5 is granted only if the device sends exactly these 32 bytes.
     */
    public byte[] expectedAuthDigest;
    /**
     * 16-byte key from the ECDH exchange. While null, onMessageReceived leaves streams untouched
     * and onPacketReceived rejects every packet.
     */
    public byte[] sessionKey2;
    /**
     * 16 bytes from handshake opcode 1; each packet copies it and writes its counter into the copy
     * to form the keystream nonce.
     */
    public byte[] sessionNonce;
    public KeyPairGenerator keyPairGenerator;
    public ECPublicKey publicKey;
    public ECPrivateKey privateKey;
    /**
     * Starts denied and changes only through events 5 and 12 or the authentication failure path.
     */
    public KeyRole accessRole = KeyRole.RoleDenied;

    public SecureConnection(MacAddress address, BluetoothConnector connector) {
        super(address, connector);
    }

    @Override
    public final boolean canJoinNetwork() {
        return false;
    }

    @Override
    public final void onMessageReceived(BigEndianDataOutputStream output, int bytesTransferred) {
        // Until the session key exists, the stream is left as it is.
        if (sessionKey2 != null && output.getBuffer() != null) {
            try {
                // The first four bytes of the buffer are overwritten with bytesTransferred, which
                // serves as the packet counter.
                byte[] unitIdBytes = new byte[4];
                UiUtils.putInt(unitIdBytes, 0, bytesTransferred);
                byte[] buffer = output.getBuffer();
                if (buffer != null) {
                    System.arraycopy(unitIdBytes, 0, buffer, 0, 4);
                }
                // The counter goes into a copy of the session nonce at offset 4, so sessionNonce
                // itself stays unchanged. A null nonce throws here and the error is only logged,
                // leaving the stream without a MAC.
                byte[] nonce = sessionNonce.clone();
                UiUtils.putInt(nonce, 4, bytesTransferred);
                // The length passed is the buffer count minus the 4 counter bytes.
                NetworkSettings.xorKeystream(sessionKey2, nonce, output.getBuffer(), output.getCount() - 4);
                NetworkSettings networkSettings = new NetworkSettings(sessionKey2);
                // The MAC covers the whole buffer including the counter, and its 16 bytes are
                // appended last, the same counter, body and trailing MAC layout onPacketReceived
                // checks.
                networkSettings.updateMac(output.getBuffer(), 0, output.getCount());
                byte[] macResult = new byte[16];
                networkSettings.finishMac(macResult);
                output.write(macResult);
            } catch (Exception exception) {
                DeviceLog.error(this + " encrypt: " + exception, exception);
            }
        }
    }

    @Override
    public final boolean allowsUnconnectedOps() {
        // True once bit 0x40 is set, i.e. after an access role has been decided, whether granted
        // or denied.
        return (stateFlags & 64) != 0;
    }

    @Override
    public final byte[] getExtraData() {
        return this.sessionKey2;
    }

    @Override
    public final synchronized void onPrepare() {
        // closeReason carries the MTU figure, as the handshake log in sendData shows. It holds 23
        // during the short wait and 158 once the larger MTU is requested.
        closeReason = 23;
        connectTime = System.currentTimeMillis();

        try {
            // wait is legal because the method is synchronized. It releases the monitor for up to
            // 10 ms, and an interrupt only ends the pause early.
            wait(10L);
        } catch (InterruptedException exception) {
            DeviceLog.error(this + " notifyConnected wait " + exception, exception);
        }

        closeReason = 158;
        BluetoothGatt bluetoothGatt = this.gatt;
        // When the MTU request is accepted, onMtuChanged starts service discovery later; otherwise
        // it starts here at once, so discovery begins on either path.
        if (bluetoothGatt != null && bluetoothGatt.requestMtu(158)) {
            DeviceLog.info(this + " requested mtu 158");
        } else {
            DeviceLog.info(this + " mtu request failed");
            bluetoothGatt = this.gatt;
            if (bluetoothGatt != null) {
                bluetoothGatt.discoverServices();
            }
        }
    }

    @Override
    public final synchronized void resetConnection() {
        // Clearing the keys and all flag bits means the next onConnectionOpened generates a fresh
        // key pair and the handshake runs again from the start. The nonce, expected digest and
        // access role are not cleared here.
        super.resetConnection();
        if (this.directSession != null) {
            removeOperation(this.directSession, false);
            this.directSession = null;
        }
        this.publicKey = null;
        this.privateKey = null;
        this.sessionKey2 = null;
        this.keyPairGenerator = null;
        this.stateFlags = 0;
    }

    @Override
    public final void sendData(byte[] data) throws IOException {
        VarIntDataInput input = new VarIntDataInput(data);
        // Captured once so every branch below uses the same gateway, or null when there is none.
        BaseGateway gw = hasGateway() ? gateway : null;
        // Bit 0x20 splits the two modes. Before it, the first byte is a plaintext handshake
        // opcode; after it, the data must first pass onPacketReceived.
        if ((stateFlags & 0x20) == 0) {
            // handshake: protocol version/MTU/unit, public key exchange, authentication
            int opcode = input.readByte() & 0xFF;
            switch (opcode) {
                case 1 -> {
                    // 22 bytes = version 1 + MTU 1 + unit 2 + flags 2 + nonce 16; anything shorter
                    // disconnects.
                    if (input.getAvailable() >= 22) {
                        // Only the low 5 bits of the first byte are taken as the version.
                        int incomingProtoVer = input.readByte() & 0x1F;
                        // && binds tighter than ||, so an incoming 10 is accepted against a local
                        // 11; otherwise the device must offer at least the local version, e.g.
                        // local 11 with incoming 9 disconnects. The accepted value replaces
                        // protocolVersion, so the session can drop from 11 to 10.
                        if (incomingProtoVer == 10 && protocolVersion == 11 || incomingProtoVer >= protocolVersion) {
                            protocolVersion = incomingProtoVer;
                            closeReason = input.readByte() & 0xFF;
                            unitID = input.readUnsignedShort();
                            flags = input.readUnsignedShort();
                            sessionNonce = input.readBytes(16);
                            // The connection's own data: the pairing challenge and the admin unpair hash read it.
                            pendingData = sessionNonce;
                            DeviceLog.info("BT: ProtocolVersion=" + protocolVersion + " MTU=" + closeReason + " Unit=" + unitID + " Flags=" + flags);
                        } else {
                            DeviceLog.info(this + " readIncomingState: wrong protocol " + incomingProtoVer);
                            requestDisconnect();
                        }
                    } else {
                        requestDisconnect();
                    }
                }
                case 2 -> {
                    // The peer key is the raw 64-byte X|Y pair. A short packet, or a key pair that
                    // failed to generate, ends the connection.
                    if (input.getAvailable() < 64) {
                        DeviceLog.info("BT: too short publicKey");
                        requestDisconnect();
                        return;
                    }
                    if (privateKey == null) {
                        DeviceLog.info("BT: Private key not ready yet");
                        requestDisconnect();
                        return;
                    }
                    byte[] otherPublicKey = input.readBytes(64);
                    DeviceLog.debug("otherp=" + UiUtils.toHex(otherPublicKey));
                    // Without the generator or this side's public key, the packet is ignored
                    // without disconnecting.
                    if (keyPairGenerator == null || publicKey == null || otherPublicKey.length != 64) {
                        break;
                    }
                    // Runs only after the connection opened, and at most once. Bit 0x8 is set
                    // before the attempt, so a failure leaves 0x10 clear and a repeated key packet
                    // is ignored instead of retried.
                    if ((stateFlags & 0x1) != 0) {
                        if ((stateFlags & 0x18) != 0) {
                            break;
                        }
                        stateFlags |= 0x8;
                        try {
                            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                            DeviceLog.debug("keyagreement " + keyAgreement);
                            keyAgreement.init(privateKey);
                            keyAgreement.doPhase(new DeviceKey(0, otherPublicKey, true).toPublicKey(publicKey), true);
                            byte[] sharedSecret = keyAgreement.generateSecret();
                            // The secret is reversed before hashing, so SHA-256 sees the reverse
                            // of the byte order KeyAgreement returns.
                            UiUtils.reverseBytes(sharedSecret, 0, sharedSecret.length);
                            MessageDigest digestAlgorithm = MessageDigest.getInstance("SHA-256");
                            byte[] digest = digestAlgorithm.digest(sharedSecret);
                            // session key = first half of the digest XOR second half
                            this.sessionKey2 = new byte[digest.length / 2];
                            for (int i = 0; i < this.sessionKey2.length; ++i) {
                                this.sessionKey2[i] = (byte) (digest[i] ^ digest[sessionKey2.length + i]);
                            }
                            stateFlags |= 0x10;
                        } catch (Exception exception) {
                            ErrorLog.report("createKey ", exception, exception);
                        }
                    }
                }
                case 3 -> {
                    // Set first, so all later input goes through the encrypted path whether or not
                    // authentication can be sent.
                    stateFlags |= 0x20;
                    DeviceLog.info("sendAuthentication");
                    Network2 network = this.network;
                    if (this.sessionKey2 != null && network != null) {
                        // The highest-role key is the one offered; its id is sent in clear next to
                        // the proof.
                        KeyEntry key = network.keyStoreOrCreate().highestRoleKey();
                        if (key != null) {
                            byte[] keyData = key.key;
                            DataWriter packetWriter = new DataWriter(this, 3, 50, true, 6);

                            try {
                                MessageDigest digestAlgorithm = MessageDigest.getInstance("SHA-256");
                                digestAlgorithm.update(keyData);
                                // The last 64 bytes of the encoding are the X and Y coordinates.
                                // Each 32-byte half is reversed, the same transformation
                                // sendVersion applies before sending the key.
                                byte[] encodedPublicKey = publicKey.getEncoded().clone();
                                UiUtils.reverseBytes(encodedPublicKey, encodedPublicKey.length - 64, 32);
                                UiUtils.reverseBytes(encodedPublicKey, encodedPublicKey.length - 32, 32);
                                digestAlgorithm.update(encodedPublicKey, encodedPublicKey.length - 64, 64);
                                // digest(sessionKey2) feeds the key as the final input before
                                // finishing. The expected reply is therefore SHA-256 of the key
                                // data, own coordinates and session key.
                                expectedAuthDigest = digestAlgorithm.digest(this.sessionKey2);
                                packetWriter.writeByte(4);
                                packetWriter.writeByte(key.id);
                                // The proof sent is SHA-256 of the key data, session nonce and
                                // session key, packed after opcode byte 4 and the key id.
                                digestAlgorithm = MessageDigest.getInstance("SHA-256");
                                digestAlgorithm.update(keyData);
                                digestAlgorithm.update(sessionNonce);
                                byte[] authDigest = digestAlgorithm.digest(this.sessionKey2);
                                packetWriter.write(authDigest);
                                sendSignedPacket(packetWriter, (hasGateway() ? gateway.notifyTask : directSession).characteristic);
                                // On success the method returns here, and the role is decided
                                // later when event 5 arrives.
                                return;
                            } catch (Exception exception) {
                                ErrorLog.report("sendAuthentication ", exception, exception);
                            }
                        }
                    }
                    // Reached when there is no session key, network or key, or when building the
                    // packet threw. Access is denied but still marked settled, the gateway is
                    // started and a reconnect scheduled, the same finish as event 5.
                    accessRole = KeyRole.RoleDenied;
                    stateFlags |= 0x40;
                    DeviceLog.info("access_role " + accessRole);
                    if (gw != null) {
                        gw.onStart2();
                    }
                    scheduleReconnect(0);
                }
            }
        } else if (onPacketReceived(input, 0)) {
            int eventCode = input.readByte() & 0xff;
            // Event codes other than those listed are ignored.
            switch (eventCode) {
                case 5 -> {
                    int requestedRole = input.readByte() & 0xFF;
                    accessRole = KeyRole.fromOrdinal(requestedRole);
                    // Role 0 skips the digest check. Any higher role needs the next 32 bytes to
                    // equal expectedAuthDigest, else it falls back to denied; a null expected
                    // digest never matches.
                    if (requestedRole > 0) {
                        byte[] receivedDigest = input.readBytes(32);
                        if (!Arrays.equals(receivedDigest, expectedAuthDigest)) {
                            DeviceLog.info("auth failed expected=" + UiUtils.toHex(expectedAuthDigest) + " got=" + UiUtils.toHex(receivedDigest));
                            accessRole = KeyRole.RoleDenied;
                        }
                    }
                    DeviceLog.info("access_role " + accessRole);
                    stateFlags |= 0x40;
                    if (gw != null) {
                        gw.onStart2();
                    }
                    scheduleReconnect(0);
                }
                case 6 -> {
                    if (gw != null) {
                        gw.writeOutgoing(input);
                    }
                }
                case 7 -> {
                    if (gw != null) {
                        gw.onEvent(input);
                    }
                }
                case 9 -> {
                    if (gw != null) {
                        NetworkConfiguration networkConfiguration = gw.configuration;
                        if (networkConfiguration != null) {
                            // The input object itself is queued, under the list's own lock.
                            ArrayList arrayList = networkConfiguration.pendingNotifies;
                            synchronized (arrayList) {
                                networkConfiguration.pendingNotifies.add(input);
                            }
                        }
                    }
                }
                case 10 -> {
                    GattEvent event = new GattEvent(5);
                    dispatchEvent(event);
                }
                case 12 -> {
                    // Unlike event 5, this role is taken without a digest check. Admin access is
                    // reported as status 0, and anything less as 257, on an event carrying the
                    // Ca51 characteristic.
                    int requestedRole = input.readByte() & 0xFF;
                    accessRole = KeyRole.fromOrdinal(requestedRole);
                    DeviceLog.info("sigauth access_role " + accessRole);
                    stateFlags |= 0x40;
                    boolean admin = accessRole.includes(KeyRole.RoleAdmin);
                    if (gw != null) {
                        gw.onEnabled(admin);
                    }
                    GattEvent event = new GattEvent(6);
                    event.characteristic = findCharacteristic(BluetoothConnector.uuidCa51);
                    event.status = admin ? 0 : 257;
                    dispatchEvent(event);
                }
                case 255 -> {
                    if (gw != null) {
                        // Logged only when a gateway is attached; the rest of the packet is
                        // decoded as UTF-8.
                        byte[] logBytes = new byte[input.getAvailable()];
                        input.readFully(logBytes);
                        DeviceLog.info("BTLOG: " + new String(logBytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    @Override
    public final KeyRole getRequiredRole() {
        KeyRole requiredRole = this.accessRole;
        // Never returns null, defaulting to denied.
        return requiredRole != null ? requiredRole : KeyRole.RoleDenied;
    }

    @Override
    public final boolean canUpdateFirmware() {
        boolean shouldRetry = false;

        // A firmware version of 0 always yields false.
        int firmware = this.firmwareVersion;
        if (firmware == 0)
            return false;

        // Variants above 1 compare the fixture's extendedFirmware field, others its
        // getExtendedFirmwareVersion(). For example, firmware 5 against 7 returns true, and
        // against 5 false; a missing fixture gives false.
        if (this.firmwareVariant.value > 1) {
            shouldRetry = this.fixture != null && this.fixture.extendedFirmware > firmware;
        } else {
            Fixture fixture = this.fixture;
            if (fixture != null) {
                shouldRetry = fixture.getExtendedFirmwareVersion() > firmware;
            }
        }

        return shouldRetry;
    }

    @Override
    public final DeviceAction getOperationOwner() {
        // Handshake packets are written through this same owner: the gateway's notify task, or
        // otherwise the direct session.
        return hasGateway() ? gateway.notifyTask : directSession;
    }

    @Override
    public final void sendVersion() {
        int flags = stateFlags;
        // Does nothing before the connection opened (bit 0x1) and runs at most once because of bit
        // 0x2. The key is sent only if key generation produced a public key.
        if ((flags & 1) == 0)
            return;
        if ((flags & 2) == 0) {
            stateFlags |= 2;
            if ((stateFlags & 4) == 0 && this.publicKey != null) {
                // 6 sets both 0x2 and 0x4.
                stateFlags |= 6;
                byte[] encoded = publicKey.getEncoded().clone();
                UiUtils.reverseBytes(encoded, encoded.length - 64, 32);
                UiUtils.reverseBytes(encoded, encoded.length - 32, 32);
                BigEndianDataOutputStream output = new BigEndianDataOutputStream(65);

                try {
                    // The packet is opcode 2, the 64 coordinate bytes and a byte 13, followed by a
                    // 1 only when a gateway is attached.
                    output.writeByte(2);
                    output.write(encoded, encoded.length - 64, 64);
                    output.write(13);
                    if (hasGateway())
                        output.write(1);
                } catch (IOException exception) {
                    DeviceLog.error("connectionOpened: " + exception, exception);
                }

                // A failed write is only logged. Bit 0x4 stays set, so a later call does not
                // resend the key.
                if ((hasGateway() ? gateway.notifyTask : directSession).writePacket(output, 2, false)) {
                    DeviceLog.debug("written public key " + UiUtils.toHex(encoded).substring((encoded.length - 64) * 2));
                } else {
                    DeviceLog.warn("failed to write public key");
                }
            }
            // The timestamp is recorded on the first call even when no key was written.
            timings[6] = System.currentTimeMillis();
        }
    }

    @Override
    public final boolean needsUpdate() {
        Fixture fixture = this.fixture;
        int firmware = this.hardwareRevision;
        // Compares hardwareRevision with the fixture's addon firmware; a revision of 0 or no
        // fixture gives false.
        return firmware > 0 && fixture != null && fixture.extendedAddonFirmware > firmware;
    }

    @Override
    public final void onConnectionOpened(BluetoothGatt gatt) {
        super.onConnectionOpened(gatt);
        // Bit 0x1 lets sendVersion and the key-agreement step run.
        this.stateFlags |= 1;

        try {
            this.keyPairGenerator = KeyPairGenerator.getInstance("EC");
            DeviceLog.debug("kp " + keyPairGenerator);

            // On failure the keys stay null, and the peer's key packet later disconnects with the
            // private-key-not-ready message.
            this.keyPairGenerator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair keyPair = this.keyPairGenerator.generateKeyPair();
            if (keyPair != null) {
                this.publicKey = ((ECPublicKey) keyPair.getPublic());
                this.privateKey = ((ECPrivateKey) keyPair.getPrivate());
            }
        } catch (Exception exception) {
            ErrorLog.report("kp: ", exception, exception);
        }

        // With a gateway, its notify task carries the traffic, so no direct session is queued.
        if (hasGateway()) {
            return;
        }

        // Any previous direct session is removed before a new one is queued, leaving a single
        // owner.
        if (directSession != null)
            this.removeOperation(directSession, false);

        directSession = new GattStepTask(this, this, 0);
        directSession.noRedirect = true;
        this.enqueueOperation(directSession);
    }

    @Override
    public final boolean onPacketReceived(VarIntDataInput input, int direction) {
        if (this.sessionKey2 == null)
            return false;

        try {
            // Each direction keeps its own last counter: pairCount for direction 0 (used by
            // sendData) and errorCount for direction 1 (used by encodePayload).
            int expectedLastId = direction == 0 ? this.pairCount : this.errorCount;
            // 32-bit little-endian packet counter
            int unitId = (input.readByte() & 0xFF) |
                    ((input.readByte() & 0xFF) << 8) |
                    ((input.readByte() & 0xFF) << 16) |
                    ((input.readByte() & 0xFF) << 24);

            // Accepts only counters 1 to 99 ahead of the last one; e.g. with last 10, 11 passes
            // while 10 and 110 fail. int subtraction wraps, so Integer.MIN_VALUE after
            // Integer.MAX_VALUE gives delta 1. While the last counter is still 0, any negative
            // counter is forced to delta 1.
            int delta = unitId - ((expectedLastId == 0 && unitId < 0) ? unitId - 1 : expectedLastId);
            if (delta <= 0 || delta >= 100)
                return false;

            NetworkSettings mac = new NetworkSettings(this.sessionKey2);
            // The MAC covers everything before the trailing 16 bytes, counter included.
            mac.updateMac(input.getBuffer(), 0, input.getCount() - 16);

            byte[] expectedMac = new byte[16];
            mac.finishMac(expectedMac);

            byte[] receivedMac = input.getBuffer();
            int macOffset = input.getCount() - 16;
            boolean macValid = true;

            if (expectedMac != receivedMac) {
                // A buffer shorter than the count is treated as a MAC failure rather than read out
                // of bounds.
                if (receivedMac == null || receivedMac.length < input.getCount()) {
                    macValid = false;
                } else {
                    for (int i = 0; i < 16; i++) {
                        if (expectedMac[i] != receivedMac[macOffset + i]) {
                            macValid = false;
                            break;
                        }
                    }
                }
            }

            if (!macValid) {
                DeviceLog.info("cmac failed: expected=" + UiUtils.toHex(expectedMac) + " got=" + UiUtils.toHex(input.getBuffer()).substring((input.getCount() - 16) * 2));
                return false;
            }

            // Here the counter sits at offset 0 of the nonce copy. The length passed is count
            // minus 20, the size of the body between the 4-byte counter and the 16-byte MAC.
            byte[] dataToDecrypt = this.sessionNonce.clone();
            UiUtils.putInt(dataToDecrypt, 0, unitId);
            NetworkSettings.xorKeystream(this.sessionKey2, dataToDecrypt, input.getBuffer(), input.getCount() - 20);

            // The counter is stored only after the MAC passed, so a packet failing verification
            // leaves the window unchanged.
            if (direction == 0) {
                this.pairCount = unitId;
            } else {
                this.errorCount = unitId;
            }

            // The limit hides the MAC from later reads; the position stays just after the counter.
            input.setLimit(input.getCount() - 16);
            return true;
        } catch (Exception exception) {
            DeviceLog.error(this + " decrypt: " + exception, exception);
            return false;
        }
    }

    @Override
    public final byte[] encodePayload(byte[] encodedData) {
        DeviceLog.debug("decrypt data=" + UiUtils.toHex(encodedData));
        VarIntDataInput input = new VarIntDataInput(encodedData);
        byte[] data = encodedData;
        // Verification uses the direction-1 counter. If it fails, the original bytes are returned
        // unchanged.
        if (onPacketReceived(input, 1)) {
            data = input.readRemaining();
        }
        return data;
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        DeviceLog.debug("onCharacteristicRead " + gatt + " characteristic=" + characteristic + " status=" + status);
        UUID uuid = characteristic.getUuid();
        // Under legacy UUIDs the Ca51 UUID is translated before comparing; other characteristics
        // go to the base class.
        if (uuid.equals(this.legacyUuids ? BluetoothConnector.translateUuid(BluetoothConnector.uuidCa51) : BluetoothConnector.uuidCa51)) {
            byte[] data = null;

            if (status == 0) {
                data = characteristic.getValue();
                // The read value is handed on after 100 ms through the shared handler instead of
                // inside this callback. A failed read disconnects and schedules an immediate
                // reconnect.
                ThrottledUpdater.handler.postDelayed(new DelayedCallback(this, data, gatt, 7, false), 100L);
            } else {
                DeviceLog.info("onCharacteristicRead " + gatt.getDevice().getAddress() + " status = " + status);
                requestDisconnect();
                scheduleReconnect(0);
            }
            return;
        }
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Service discovery starts whatever the status, finishing the path begun in onPrepare. The
        // lock keeps the read of gatt from overlapping the synchronized onPrepare or
        // resetConnection.
        super.onMtuChanged(gatt, mtu, status);
        DeviceLog.info("onMtuChanged: " + gatt.getDevice().getAddress() + " status=" + status + " mtu=" + mtu);
        synchronized (this) {
            BluetoothGatt bluetoothGatt = this.gatt;
            if (bluetoothGatt != null) {
                bluetoothGatt.discoverServices();
            }
        }
    }

    @Override
    public final String toString() {
        // Shows only whether the session key exists, never its bytes.
        return super.toString() + " key=" + (this.sessionKey2 != null ? "<set>" : "null");
    }

    @Override
    public final boolean verifyData(DeviceKey deviceKey, byte[] data, byte[] signature) {
        if (data != null) {
            // The peer key is built from deviceKey with this side's public key passed in; a null
            // result fails the check.
            var ephemeralPublicKey = deviceKey.toPublicKey(publicKey);
            if (ephemeralPublicKey == null) {
                DeviceLog.info(this + " ecc_verify: failed to get ECPublicKey");
                return false;
            }
            try {
                // This digest is computed only for the log line; the Signature object hashes the
                // data again itself.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(data);

                DeviceLog.info("shadigest=" + UiUtils.toHex(digest.digest()));

                Signature eccVerifier = Signature.getInstance("SHA256withECDSA");
                DeviceLog.info("provider=" + eccVerifier.getProvider() + " algo=" + eccVerifier.getAlgorithm());
                eccVerifier.initVerify(ephemeralPublicKey);
                eccVerifier.update(data);

                // convert the raw r|s signature into a DER sequence of two minimal integers
                UiUtils.reverseBytes(signature, 0, 32);
                // Each 32-byte half is reversed first, so BigInteger reads r and s in the reverse
                // byte order of the received signature.
                UiUtils.reverseBytes(signature, 32, 32);
                // Signum 1 makes the halves unsigned. toByteArray gives the minimal
                // two's-complement form, so a value with its top bit set gains a leading zero (33
                // bytes), and one with leading zero bytes shrinks.
                byte[] r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32)).toByteArray();
                byte[] s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)).toByteArray();
                // Six framing bytes: the sequence tag and length, then a tag and length for each
                // integer. For example, r of 33 bytes and s of 32 give 71 bytes with a sequence
                // length of 69; the largest case, 72 bytes, still fits a one-byte length.
                byte[] signatureBytes = new byte[6 + r.length + s.length];
                signatureBytes[0] = 48;
                signatureBytes[1] = (byte) (signatureBytes.length - 2);
                signatureBytes[2] = 2;
                signatureBytes[3] = (byte) r.length;
                int n = 4;
                System.arraycopy(r, 0, signatureBytes, n, r.length);
                signatureBytes[n + r.length] = 2;
                signatureBytes[n + r.length + 1] = (byte) s.length;
                n += r.length + 2;
                System.arraycopy(s, 0, signatureBytes, n, s.length);
                // A mismatch returns false here; a malformed encoding or key throws, is logged and
                // also yields false.
                if (eccVerifier.verify(signatureBytes)) {
                    DeviceLog.info(this + " ecc_verify: ok");
                    return true;
                }
                DeviceLog.info(this + " ecc_verify: no");
            } catch (Exception e2) {
                DeviceLog.error(this + "ecc_verify failed " + e2, e2);
            }
            return false;
        }
        else {
            // Null data fails before the key or signature is touched.
            DeviceLog.info(this + " ecc_verify: null");
        }

        return false;
    }
}

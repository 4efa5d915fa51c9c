/*
 * Holds the state of one Bluetooth LE peer and drives its GATT link: connection progress,
 * advertised identity fields, signal strength and a queue of pending DeviceAction objects.
 * Android's GATT callbacks arrive here, and the read, write, notify and descriptor results become
 * GattEvent objects that dispatchEvent offers to each queued action. Work enters through
 * enqueueOperation, which may hand an action to the network's gateway peer. scheduleReconnect then
 * leads to connect, which opens a GATT connection when the link is not open and work is pending;
 * otherwise it applies the queued actions. Changes to the pending list lock the list itself, while
 * connection-state changes synchronize on the object. timings collects per-step timestamps that
 * logConnectionTimings reports and then clears.
 */
package app.bluetooth.gatt;


import model.Network2;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import app.ble.SecureConnection;
import app.bluetooth.commands.NetworkConfiguration;
import app.device.Device;
import app.dispatch2.ActionTask;
import app.flow.GattEvent;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import app.model.Cell;
import app.model.DeviceKey;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.KeyRole;
import app.model.MacAddress;
import app.model.NetworkMode;
import app.model.Unit;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BtDeviceConnection extends BluetoothGattCallback implements Device
{
	public static final int UNSET = 0;
	public final BluetoothConnector connector;

	public MacAddress address;

	public BluetoothDevice device;
	public String deviceName;

	public BaseGateway gateway;
	public Network2 network;
	public Unit unit;
	public Fixture fixture;
	public BluetoothGatt gatt;
	public BluetoothGattService service;

	public byte vendorId;
	public int firmwareVersion;
	public int vendorFirmwareVersion;
	public long networkUUID;
	public int unitID;
	/**
	 * Bit field read by the getters below: 0x10 picks the firmware grade, 0x20 marks the peer as
	 * provisioned, 0x40 picks the CPU type, 0x200 is the extended flag and 0x4000 long range.
	 * buildDiagnostics reports only the low 16 bits.
	 */
	public int flags;
	public int protocolVersion;
	public byte statusByte;
	/**
	 * Rolling average kept by recordRssi. 0 means no sample yet: getSignalQuality maps it to 0.0,
	 * and isReachable and canUpdateFirmware treat it as no reading.
	 */
	public int rssi;

	/**
	 * Total count of samples ever recorded. Taken modulo the buffer length it gives the next slot,
	 * and capped at that length it gives how many slots hold data.
	 */
	public int m_rssiSampleCount;
	// ring buffer of the last rssi samples, averaged into rssi
	public final int[] m_rssi = new int[7];
	/**
	 * Pre-incremented for each signed packet and passed to the DataWriter. onConnectionOpened
	 * resets it to 0, so the first packet of a connection carries 1.
	 */
	public int writeSequence;
	public int idCounter;

	public byte[] sessionKey;
	public byte[] pendingData;
	/**
	 * closeTime is stamped by resetConnection. connectTime drives the 15 s stall check in
	 * timeoutIdle. lastCloseTime is refreshed by keepAlive and starts the 60 s idle window.
	 */
	public long closeTime;
	public long connectTime;
	public long lastCloseTime;
	public int errorCount;
	public int pairCount;
	public FirmwareVariant firmwareVariant;
	public int updateState;
	public boolean legacyUuids;
	public boolean disabled;
	public boolean needsRefresh;
	public boolean gattClosed;

	/**
	 * Moves Closed to Connecting in connect, to Opened in onConnectionOpened, to Closing in
	 * disconnect, and back to Closed in resetConnection or on a refused connect.
	 */
	public ConnectionState state;
	public boolean ready;
	public int hardwareRevision;
	public int closeReason;
	public final Domain domain;
	/**
	 * Raw list of DeviceAction objects. Every add, remove and clear locks the list, and loops run
	 * over a snapshot copy, so an action may add or remove others while it is being called.
	 */
	public final LinkedList pending;

	// timestamps of the connection steps, see logConnectionTimings()
	public final long[] timings;

	public BtDeviceConnection(MacAddress address, BluetoothConnector connector)
	{
		this.firmwareVariant = FirmwareVariant.FirmwareVariant_Legacy;
		// Nine slots. Index 0 is stamped when connect starts, 1 after connectGatt returns, 2 on a
		// connection-state change, 3 when the first characteristic read is issued, 4 on open and 5
		// on a descriptor write. Index 6 is stamped by sendVersion on the gateway's device.
		this.timings = new long[9];

		this.address = address;
		this.connector = connector;
		this.pending = new LinkedList();
		this.state = ConnectionState.ConnectionClosed;
		this.domain = connector.domain;
		this.writeSequence = 0;
		this.idCounter = 0;
		this.pairCount = 0;
		this.errorCount = 0;
	}

	/**
	 * Defaults for subclasses to override. In this base class, connect's filter for secure peers
	 * sees no operation owner and no extra data, so that path forwards nothing unless a subclass
	 * supplies them.
	 */
	public KeyRole getRequiredRole()
	{
		return KeyRole.RoleDenied;
	}
	public boolean allowsUnconnectedOps()
	{
		return false;
	}
	/**
	 * Returns false when both this peer and its network are at protocol 2 or higher; otherwise
	 * only peers below protocol 5 may join. Example: a peer at protocol 3 with no network reads
	 * the network's version as 0, so it falls through and 3 < 5 gives true.
	 */
	@Override
	public boolean canJoinNetwork()
	{
		if(this.protocolVersion >= 2 && (this.network != null ? this.network.protocolVersion : 0) >= 2)
		{
			return false;
		}
		return this.protocolVersion < 5;
	}
	public DeviceAction getOperationOwner() { return null; }
	public byte[] getExtraData() { return null; }
	public boolean verifyData(DeviceKey key, byte[] digest, byte[] signature) { return false; }

	@Override
	public final boolean hasExtendedFlag()
	{
		return (this.flags & 0x200) != 0;
	}
	@Override
	public boolean hasUnitId()
	{
		return this.unitID > 0;
	}
	@Override
	public final Unit getUnit()
	{
		return this.unit;
	}

	/**
	 * Adds a SignedDataTask to pending before writing, so the GATT callback for the write can find
	 * it. The write then uses mode 2 on a SecureConnection and 1 otherwise, with the next write
	 * sequence. When the write is accepted and the task's manager is this connection, the thread
	 * waits on this monitor for up to 3 s; the method is synchronized, and wait releases the
	 * monitor while it blocks. A rejected write only logs, and the task stays in pending.
	 */
	public final synchronized void sendSignedPacket(DataWriter writer, BluetoothGattCharacteristic characteristic)
	{
		DeviceAction event = new SignedDataTask(this, this, writer, 0);
		// Marked applied so that the apply pass in connect does not forward it again.
		event.applied = true;
		event.characteristic = characteristic;
		synchronized(this.pending)
		{
			this.pending.add(event);
		}
		if(writer.writePacketData(characteristic, this instanceof SecureConnection ? 2 : 1, ++this.writeSequence))
		{
			try
			{
				if(event.manager == this)
				{
					this.wait(3000L);
				}

			}
			catch(Throwable e)
			{
				DeviceLog.error("sendState " + e, e);
			}
		}
		else
		{
			DeviceLog.info("writeSignedData failed");
		}

	}

	/**
	 * Reports false at once in any of these cases: the network is missing, lacks a visitor key or
	 * uuid, lacks a manager key on a non-secure connection, or this peer already has a unit id.
	 * Otherwise it queues a PairingOperation. On a SecureConnection the action is flagged
	 * cancelled, which this class treats as exclusive: it waits behind any other flagged action
	 * (see enqueueOperation and removeOperation).
	 */
	public final void pairToNetwork(Unit unit, Cell cell, Network2 network, boolean activate, DoneCallback completion)
	{
		if(network == null || !(this instanceof SecureConnection) && network.managerKey == null
				|| network.visitorKey == null || network.uuid == null || this.unitID > 0)
		{
			DeviceLog.info("pairToNetwork called with unassigned network");
			completion.onDone(false);
		}
		else
		{
			final DeviceAction op = new PairingOperation(this, this, unit, network, activate, cell);
			op.completion = completion;
			// enqueueOperation uses this as the delay in ms before the action's ActionTask is
			// posted, here 15 s.
			op.timestamp = 15000L;
			op.cancelled = this instanceof SecureConnection;

			this.enqueueOperation(op);

			DeviceLog.info(this + " dispatch pair action " + op);
		}
	}

	public void onMessageReceived(BigEndianDataOutputStream writer, int msgType) {}

	public boolean onPacketReceived(VarIntDataInput reader, int option)
	{
		return false;
	}

	/**
	 * connect refuses a peer with no BluetoothDevice or one not fully closed, so a Closing link
	 * cannot be reopened until resetConnection runs.
	 */
	public boolean isConnectable()
	{
		return this.device != null && this.state == ConnectionState.ConnectionClosed;
	}

	/**
	 * Runs only for a non-secure connection with a gateway. It first closes any open configuration
	 * session. Then, if the gateway's device is at protocol 1 or higher and has a network, it
	 * writes a three-byte body as a signed packet to the uuidCa52 characteristic. An IOException
	 * while the bytes are built aborts before anything is sent.
	 */
	public void sendVersion()
	{
		if(this.hasGateway() && !(this instanceof SecureConnection))
		{
			BaseGateway gateway = this.gateway;
			if(gateway.configuration != null)
			{
				gateway.configuration.closeSession();
			}
			// This may be a different peer from this connection; the timing stamp, the
			// characteristic lookup and the signed write all use it.
			BtDeviceConnection self = gateway.device;

			DeviceLog.info(gateway + " sendVersion " + self.flags + " network="
					+ (self.network != null ? self.network.name : null) + " m_protocolVersion=" + self.protocolVersion);
			self.timings[6] = System.currentTimeMillis();
			if(self.protocolVersion >= 1 && self.network != null)
			{
				BluetoothGattCharacteristic hwchar = self.findCharacteristic(BluetoothConnector.uuidCa52);
				if(hwchar != null)
				{
					DataWriter writer = new DataWriter(gateway.device, 3, 10, false, 6);
					writer.crcDone = true;

					try
					{
						writer.writeByte((byte)0);
						writer.writeByte((byte)1);
						writer.writeByte((byte)11);
					}
					catch(IOException e)
					{
						DeviceLog.error(gateway + " sendVersion " + e, e);
						return;
					}

					self.sendSignedPacket(writer, hwchar);
				}
			}
		}

	}

	@Override
	public final int getProtocolVersion()
	{
		return this.protocolVersion;
	}

	@Override
	public boolean needsUpdate()
	{
		// A zero hardwareRevision or a missing fixture means no update. Otherwise an update is
		// needed when the fixture's firmware version is greater than the revision.
		return this.hardwareRevision > 0 && this.fixture != null && this.fixture.getFirmwareVersion() > this.hardwareRevision;
	}

	@Override
	public boolean canUpdateFirmware()
	{
		// Peers below protocol 5 can always update. From protocol 5 on, the fixture must offer a
		// newer firmware than the peer's nonzero version, and rssi must be a real reading
		// (negative).
		if(this.protocolVersion < 5)
		{
			return true;
		}
		return this.fixture != null && this.firmwareVersion > 0 && this.fixture.getFirmwareVersion() > this.firmwareVersion && this.rssi < 0;
	}

	/**
	 * Runs only with debug logging on and a connect start stamped in timings[0]. Each step is the
	 * difference from the previous slot, labelled timeTypes[x-1]. When the slot after x is still
	 * 0, the sequence stopped at x: it appends the total so far and, with a gateway, names that
	 * step as the error. Example: 1000, 1200, 1500, 0 logs connect 200, connchange 300 and total
	 * 500. The slots are cleared only when a report was made.
	 */
	public final void logConnectionTimings()
	{
		if(DeviceLog.debugEnabled)
		{
			if(this.timings[0] > 0L)
			{
				StringBuilder buf = new StringBuilder();
				String[] timeTypes = new String[]{"connect", "connchange", "services", "opened", "descriptor", "version", "time", "state"};

				for(int x = 1; x < this.timings.length; ++x)
				{
					buf.append("connection time " + timeTypes[x - 1] + ": " + (this.timings[x] - this.timings[x - 1]));
					if(x + 1 < this.timings.length && this.timings[x + 1] == 0L)
					{
						String reason = this.hasGateway() ? "error " + timeTypes[x - 1] : "nogw";
						buf.append("; " + reason + " total: " + (this.timings[x] - this.timings[0]));
						break;
					}

					if(x == this.timings.length - 1)
					{
						buf.append("; total: " + (this.timings[x] - this.timings[0]));
					}
				}

				Arrays.fill(this.timings, 0L);
				DeviceLog.debug(buf.toString());
			}
		}

	}

	public final int nextId()
	{
		return ++this.idCounter;
	}

	/**
	 * Each pending action in a snapshot is offered the event. Those whose execute returns true are
	 * marked completed and removed without a reconnect each. If any were handled, one
	 * scheduleReconnect(0) follows so the remaining queue moves on.
	 */
	public final void dispatchEvent(final GattEvent event)
	{
		LinkedList list;
		synchronized(this.pending)
		{
			list = new LinkedList(this.pending);
		}

		LinkedList handled = new LinkedList();
		Iterator iterator = list.iterator();

		while(iterator.hasNext())
		{
			DeviceAction op = (DeviceAction)iterator.next();
			if(op.execute(op, event))
			{
				op.completed = true;
				handled.add(op);
			}
		}

		if(!handled.isEmpty())
		{
			Iterator handledIterator = handled.iterator();

			while(handledIterator.hasNext())
			{
				DeviceAction op = (DeviceAction)handledIterator.next();
				this.removeOperation(op, false);
			}

			this.scheduleReconnect(0);
		}

	}

	/**
	 * Network and unit are reported only as assigned. A JSONException, or a SecurityException from
	 * device.getName without Bluetooth permission, is logged, and the partly filled object is
	 * returned.
	 */
	public final JSONObject buildDiagnostics()
	{
		JSONObject json = new JSONObject();

		try
		{
			if(this.address != null)
			{
				json.put("address", this.address.toHexString());
			}

			if(this.device != null)
			{
				json.put("peripheral", this.device + " " + this.device.getName());
			}

			if(this.deviceName != null)
			{
				json.put("name", this.deviceName);
			}

			json.put("firmware", this.firmwareVersion);
			json.put("vendorFirmware", this.vendorFirmwareVersion);
			// Zero-pads to 12 hex digits: a networkUUID of 0xabc becomes 000000000abc.
			json.put("networkUUID", String.format("%012x", Long.valueOf(this.networkUUID)));
			if(this.network != null)
			{
				json.put("network", "assigned");
			}

			if(this.unit != null)
			{
				json.put("unit", "assigned");
			}

			if(this.fixture != null)
			{
				json.put("fixtureStatus", this.fixture.status.ordinal());
				json.put("type", this.fixture.fixtureId);
			}

			json.put("unitID", this.unitID);
			json.put("vendorID", this.vendorId);
			json.put("flags", this.flags & 0xffff);
			json.put("protocolVersion", this.protocolVersion);
			json.put("state", this.state.ordinal());
			json.put("rssi", this.rssi);
			json.put("updateState", this.updateState);
			return json;
		}
		catch(JSONException | SecurityException e)
		{
			DeviceLog.error(this + " buildDiagnostics " + e, e);
		}

		return json;
	}

	/**
	 * Returns true only when the device was dropped. The device is kept while the link is open
	 * without a gateway, or while less than 60 s have passed since lastCloseTime; in that case a
	 * link stuck in Connecting for 15 s or more is asked to disconnect. Otherwise the device is
	 * cleared, which triggers requestDisconnect. The queue is emptied, and each action not yet
	 * completed is marked applied and completed and has forwardCompleted called.
	 */
	public boolean timeoutIdle()
	{
		if(this.device == null)
		{
			return false;
		}
		else
		{
			long now = System.currentTimeMillis();
			long time = now - this.lastCloseTime;
			if(this.state == ConnectionState.ConnectionOpened && !this.hasGateway() || time < 60000L)
			{
				if(this.state == ConnectionState.ConnectionConnecting && now - this.connectTime >= 15000L)
				{
					this.requestDisconnect();
				}

				return false;
			}
			else
			{
				this.setDevice((BluetoothDevice) null);

				LinkedList list;
				synchronized(this.pending)
				{
					list = new LinkedList(this.pending);
					this.pending.clear();
				}

				Iterator iterator = list.iterator();

				while(iterator.hasNext())
				{
					DeviceAction op = (DeviceAction)iterator.next();
					if(!op.completed)
					{
						op.applied = true;
						op.completed = true;
						op.forwardCompleted(op);
					}
				}

				return true;
			}
		}
	}

	@Override
	public boolean usesLongRange()
	{
		return (this.flags & 0x4000) != 0;
	}

	@Override
	public final int getRssi()
	{
		return this.rssi;
	}

	@Override
	public final float getSignalQuality()
	{
		// Maps rssi linearly from -100 (0.0) to -40 (1.0) and clamps outside that range; 0 means
		// no reading and gives 0.0. Example: -70 gives (-70 + 100) / 60 = 0.5.
		if(this.rssi == 0)
		{
			return 0.0F;
		}
		else if(this.rssi > -40)
		{
			return 1.0F;
		}
		else
		{
			return this.rssi < -100 ? 0.0F : (float)(this.rssi + 100) / 60.0F;
		}
	}
	@Override
	public final boolean isLinkLimited()
	{
		// True when the fixture lists a newer vendor firmware than the peer's nonzero
		// vendorFirmwareVersion.
		return this.vendorFirmwareVersion > 0 && this.fixture != null && this.fixture.vendorFirmware > this.vendorFirmwareVersion;
	}

	public void sendData(byte[] data) throws IOException
	{
		// Without a gateway the data is not sent and no error is raised.
		if(this.hasGateway())
		{
			VarIntDataInput reader = new VarIntDataInput(data);
			this.gateway.writeOutgoing(reader);
		}
	}

	/**
	 * With a gateway, the link is taken down through the gateway's onDetach. Only without one does
	 * this connection call disconnect itself.
	 */
	public final void requestDisconnect()
	{
		BaseGateway gateway = this.gateway;
		if(gateway != null)
		{
			gateway.onDetach();
		}
		else
		{
			this.disconnect();
		}

	}

	public final void disconnectIfNoGateway()
	{
		if(this.hasGateway())
		{
			return;
		}
		this.disconnect();
	}

	@Override
	public final int getUnitId()
	{
		return this.unitID;
	}

	@Override
	public boolean isEnabled()
	{
		return !this.disabled;
	}

	@Override
	public final boolean hasDevice()
	{
		return this.device != null;
	}

	/** A GATT connection to the unit is open. */
	@Override
	public final boolean isConnected()
	{
		return this.state == ConnectionState.ConnectionOpened;
	}

	@Override
	public CpuType getCpu()
	{
		return (this.flags & 0x40) != 0 ? CpuType.CPU_nRF52 : CpuType.CPU_nRF51;
	}

	@Override
	public final BluetoothDevice getDevice()
	{
		return this.device;
	}

	public final void setDevice(BluetoothDevice device)
	{
		if(device != this.device)
		{
			this.device = device;
			if(device == null)
			{
				this.requestDisconnect();
			}
		}
	}

	@Override
	public MacAddress getAddress2()
	{
		return this.address;
	}

	@Override
	public final int getFirmwareVersion()
	{
		return this.firmwareVersion;
	}

	@Override
	public final int getVendorFirmwareVersion()
	{
		return this.vendorFirmwareVersion;
	}

	@Override
	public final FirmwareVariant getFirmwareVariant()
	{
		return this.firmwareVariant;
	}

	@Override
	public FirmwareGrade getFirmwareGrade()
	{
		return (this.flags & 0x10) != 0 ? FirmwareGrade.FirmwareGradeExtended : FirmwareGrade.FirmwareGradeRegular;
	}

	@Override
	public final int checkNetworkCompatibility(Network2 network)
	{
		// Returns code 1, 2 or 3, depending on the CPU type from flags bit 0x40. With the bit set:
		// a grade mismatch gives 2. An extended network gives 1 when the peer is unprovisioned and
		// prototypes are not allowed, or when the network runs a long-range mode the peer lacks;
		// otherwise it gives 3. A matching regular grade gives 3. Without the bit: a non-regular
		// network gives 1, a non-2M mode on protocol 0 gives 2, and anything else gives 3.
		if(this.getCpu() == CpuType.CPU_nRF52)
		{
			if(this.getFirmwareGrade() != network.grade)
			{
				return 2;
			}

			if(network.grade == FirmwareGrade.FirmwareGradeExtended && !this.isProvisioned() && !network.allowPrototypes)
			{
				return 1;
			}

			if(network.grade == FirmwareGrade.FirmwareGradeExtended)
			{
				NetworkMode mode = network.mode;
				if((mode == NetworkMode.NetworkModeLR500K || mode == NetworkMode.NetworkModeLR125K) && !this.usesLongRange())
				{
					return 1;
				}

				return 3;
			}
		}
		else
		{
			if(network.grade != FirmwareGrade.FirmwareGradeRegular)
			{
				return 1;
			}

			if(network.mode != NetworkMode.NetworkMode2M && this.protocolVersion < 1)
			{
				return 2;
			}
		}

		return 3;
	}

	@Override
	public boolean isProvisioned()
	{
		return (this.flags & 0x20) != 0;
	}

	@Override
	public final int getHardwareRevision()
	{
		return this.hardwareRevision;
	}

	@Override
	public Fixture getFixture()
	{
		return this.fixture;
	}

	@Override
	public final BaseGateway getGateway()
	{
		return this.gateway;
	}

	@Override
	public final Unit gatewayUnit()
	{
		// BaseGateway links itself here while this peer carries the network's gateway session.
		return this.gateway != null ? this.unit : null;
	}

	/**
	 * Counts the device as just seen: timeoutIdle keeps a device for 60 s after lastCloseTime,
	 * as after an advertisement.
	 */
	@Override
	public final void keepAlive()
	{
		this.lastCloseTime = System.currentTimeMillis();
	}

	@Override
	public final Network2 getNetwork()
	{
		return this.network;
	}

	@Override
	public final int getUpdateState()
	{
		return this.updateState;
	}

	@Override
	public final boolean isReady()
	{
		return this.ready;
	}

	@Override
	public final boolean isBluetooth()
	{
		return true;
	}

	@Override
	public final boolean isValid()
	{
		return true;
	}

	@Override
	public final boolean isReachable()
	{
		// Reachable means rssi in [-65, 0). No reading (0) counts as unreachable, and -66 is
		// already too weak.
		return -65 <= this.rssi && this.rssi < 0;
	}

	@Override
	public final boolean isSupported()
	{
		return true;
	}

	public boolean hasGateway()
	{
		return this.gateway != null;
	}

	@Override
	public final String name()
	{
		// Keeps deviceName when the fixture is absent or not loaded, has no model, or is a DALI
		// device.
		if(this.deviceName != null)
		{
			if(this.fixture == null || !this.fixture.isLoaded())
			{
				return this.deviceName;
			}
			if(this.fixture.model == null || this.fixture.isDaliDevice())
			{
				return this.deviceName;
			}
		}

		// From here the fixture is loaded with a model, or deviceName is null. deviceName still
		// wins when it is 19 or 20 characters long, differs from the fixed default literal and is
		// not a prefix of the model. Example: a 20-character name not starting the model is
		// returned as is; a 10-character one yields the model.
		String name = this.fixture != null ? this.fixture.model : "";
		if(this.deviceName == null)
		{
			return name;
		}

		int len = this.deviceName.length();
		return len != 0 && !this.deviceName.equals("Glowmesh") && len >= 19 && len <= 20 && !name.startsWith(this.deviceName) ? this.deviceName : name;
	}

	@Override
	public final int compareTo(Object other)
	{
		return this.comparePeer((Device)other);
	}

	@Override
	public final boolean equals(Object other)
	{
		// Two connections are equal when both have non-null, equal addresses; any other case falls
		// back to Object identity.
		if(other != this && this.address != null && other instanceof BtDeviceConnection)
		{
			Device peer = (Device)other;
			if(peer.getAddress2() != null)
			{
				return this.address.equals(peer.getAddress2());
			}
		}
		return super.equals(other);
	}

	@Override
	public String toString()
	{
		// Log form of the peer, used wherever the methods here append this to a message.
		Object fixtureStatus = this.fixture != null ? this.fixture.status : Integer.valueOf(0);
		return String.format(Locale.US,
				"BtDevice(addr=%s, id=%d, network=%x, type=%d, conn=%s,  peri=%s, gatt=%s, fixture=%s, fixtureStatus=%s, rssi=%d, conformant=%s, cpu=%s, protocol=%d, flags=%x, mtu=%d)",
				this.address, this.unitID, this.networkUUID, this.fixture != null ? this.fixture.fixtureId : 0,
				this.state, this.device, this.gatt, this.fixture, fixtureStatus, this.rssi, this.legacyUuids,
				this.getCpu(), this.protocolVersion, this.flags, this.closeReason);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		// On failure the link is taken down and a new connect pass comes 1 s later.
		super.onServicesDiscovered(gatt, status);
		if(status != BluetoothGatt.GATT_SUCCESS)
		{
			DeviceLog.info("onServicesDiscovered failed " + status);
			this.requestDisconnect();
			this.scheduleReconnect(1000);
			return;
		}

		for(BluetoothGattService service : gatt.getServices())
		{
			DeviceLog.info("service " + service.getUuid());
			UUID uuid = service.getUuid();
			// The main service uuid is translated for legacy peers before matching, and other
			// services are skipped.
			UUID serviceUuid = BluetoothConnector.uuidCa5a;
			if(this.legacyUuids)
			{
				serviceUuid = BluetoothConnector.translateUuid(serviceUuid);
			}
			if(!uuid.equals(serviceUuid))
			{
				continue;
			}

			DeviceLog.info("glowmesh found");
			this.service = service;
			Iterator characteristics = service.getCharacteristics().iterator();

			while(characteristics.hasNext())
			{
				DeviceLog.debug("chr " + ((BluetoothGattCharacteristic)characteristics.next()).getUuid());
			}

			// findCharacteristic applies the legacy translation itself, so the untranslated
			// constant is passed. Legacy peers read uuidCa52, others uuidCa51. Without that
			// characteristic, the connection counts as open at once.
			BluetoothGattCharacteristic chr = this.findCharacteristic(this.legacyUuids
					? BluetoothConnector.uuidCa52 : BluetoothConnector.uuidCa51);
			if(chr != null)
			{
				DeviceLog.info(new StringBuilder("found ").append(this.legacyUuids
						? BluetoothConnector.uuidCa52 : BluetoothConnector.uuidCa51).toString());
				gatt.readCharacteristic(chr);
				this.timings[3] = System.currentTimeMillis();
			}
			else
			{
				this.onConnectionOpened(gatt);
			}
		}
	}
	/**
	 * Marks the link open and resets the per-connection counters, so sequence numbers and ids
	 * restart at 1. With a gateway, it sets the gateway's phase to 5. If the gateway has no
	 * configuration yet, it builds one from the gateway device's network, with 1 as the second
	 * argument for a SecureConnection and 0 otherwise.
	 */
	public void onConnectionOpened(final BluetoothGatt gatt)
	{
		this.state = ConnectionState.ConnectionOpened;
		DeviceLog.info("connection opened on " + gatt.getDevice().getAddress());
		this.timings[4] = System.currentTimeMillis();
		this.writeSequence = 0;
		this.idCounter = 0;
		this.errorCount = 0;
		this.pairCount = 0;
		final BaseGateway gateway = this.gateway;
		if(gateway != null)
		{
			gateway.connectionPhase = 5;
			if(gateway.configuration == null)
			{
				final BtDeviceConnection bt = gateway.device;
				if(bt != null)
				{
					final Network2 net = bt.network;
					if(net != null)
					{
						gateway.configuration = new NetworkConfiguration(net, (bt instanceof SecureConnection) ? 1 : 0);

					}
				}
			}
		}
	}
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
	{
		if(status != 0)
		{
			DeviceLog.info("onReadRemoteRssi " + gatt.getDevice().getAddress() + " status=" + status);
		}

	}
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		this.timings[5] = System.currentTimeMillis();
		if(status != 0)
		{
			DeviceLog.info("onDescriptorWrite " + gatt.getDevice().getAddress() + " descriptor=" + descriptor.getUuid() + " status=" + status + " time=" + (this.timings[4] - this.timings[0]));
		}

		// Event types used by these callbacks: 1 read, 2 characteristic write, 3 descriptor write,
		// 4 notification.
		GattEvent evt = new GattEvent(3);
		evt.characteristic = null;
		evt.descriptor = descriptor;
		evt.status = status;
		this.dispatchEvent(evt);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		if(status != BluetoothGatt.GATT_SUCCESS)
		{
			DeviceLog.info("onDescriptorRead " + gatt.getDevice().getAddress() + " status=" + status);
		}
	}
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		// The event is dispatched before the status is checked, so failed writes also reach the
		// queued actions.
		GattEvent evt = new GattEvent(2);
		evt.characteristic = characteristic;
		evt.status = status;
		this.dispatchEvent(evt);
		if(status != BluetoothGatt.GATT_SUCCESS)
		{
			DeviceLog.info("onCharacteristicWrite " + gatt.getDevice().getAddress() + " status=" + status);
		}
	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		GattEvent evt = new GattEvent(4);
		evt.characteristic = characteristic;
		evt.status = BluetoothGatt.GATT_SUCCESS;
		this.dispatchEvent(evt);
	}
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		GattEvent evt = new GattEvent(1);
		evt.characteristic = characteristic;
		evt.status = status;
		this.dispatchEvent(evt);
		if (status != BluetoothGatt.GATT_SUCCESS) {
			DeviceLog.info("onCharacteristicRead " + gatt.getDevice().getAddress() + " status=" + status);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{
		StringBuilder msg = new StringBuilder("onConnectionStateChange status=");
		msg.append(status);
		msg.append(" newState=");
		msg.append(newState);
		msg.append(" address=");
		msg.append(gatt != null ? gatt.getDevice().getAddress() : "null");
		msg.append(" gatt=").append(gatt);
		DeviceLog.info(msg.toString());
		// Stamped before the null check, so a callback without a gatt still advances the timing
		// record.
		this.timings[2] = System.currentTimeMillis();
		super.onConnectionStateChange(gatt, status, newState);
		if(gatt == null)
		{
			return;
		}
		// Runs under the object monitor, so it cannot interleave with the state checks in connect.
		// Status 0 with newState 2 (success, connected) posts DeviceRunnable step 0 at once. Any
		// other pair closes the GATT and posts step 1 after 1 s. Without a gateway, it also
		// reconnects after 1 s when the link had reached connected or was still connecting.
		synchronized(this)
		{
			if(status == 0 && newState == 2)
			{
				this.postToBackground(new DeviceRunnable(this, 0), 0L);
			}
			else
			{
				boolean connecting = this.state == ConnectionState.ConnectionConnecting;

				this.closeGatt();
				this.postToBackground(new DeviceRunnable(this, 1), 1000L);
				if(!this.hasGateway() && (newState == 2 || connecting))
				{
					this.scheduleReconnect(1000);
				}
			}

		}
	}
	/**
	 * A step of the link on the connector's background handler. Once the connector has been reset
	 * (Casa closed) there is none, and the step runs at once on the caller's thread, as
	 * scheduleReconnect does.
	 */
	public final void postToBackground(Runnable step, long delay)
	{
		Handler handler = this.connector.backgroundHandler;
		if(handler != null)
		{
			handler.postDelayed(step, delay);
		}
		else
		{
			step.run();
		}
	}
	/**
	 * Posts message 2 carrying this connection to the connector's background handler after delay
	 * ms. Without a handler, connect runs at once on the caller's thread and the delay is ignored.
	 */
	public final void scheduleReconnect(int delay)
	{
		Handler handler = this.connector.backgroundHandler;
		if(handler != null)
		{
			handler.sendMessageDelayed(handler.obtainMessage(2, this), delay);
		}
		else
		{
			this.connect();
		}
	}
	/**
	 * Marks the action finished, cancels its poller and drops it from pending. If the action was
	 * exclusive (cancelled flag), the first exclusive action still queued is taken out and passed
	 * to enqueueOperation again. That action was parked with applied set, so enqueueOperation
	 * takes its normal path: it clears applied, posts the ActionTask and schedules connect.
	 * reconnect true adds an immediate connect pass.
	 */
	public final void removeOperation(DeviceAction op, boolean reconnect)
	{
		op.applied = true;
		op.completed = true;
		if(op.poller != null)
		{
			op.poller.cancel();
			op.poller = null;
		}

		synchronized(this.pending)
		{
			this.pending.remove(op);
		}

		if(op.cancelled)
		{
			DeviceAction next = null;
			next = this.findExclusiveOperation();
			if(next != null)
			{
				synchronized(this.pending)
				{
					this.pending.remove(next);
				}

				this.enqueueOperation(next);
			}
		}

		if(reconnect)
		{
			this.scheduleReconnect(0);
		}

	}
	/**
	 * Returns the first pending action with the cancelled flag, in queue order, or null. It works
	 * on a snapshot.
	 */
	public final DeviceAction findExclusiveOperation()
	{

		LinkedList list;
		synchronized(this.pending)
		{
			list = new LinkedList(this.pending);
		}

		Iterator iterator = list.iterator();

		DeviceAction op;
		do
		{
			if(!iterator.hasNext())
			{
				return null;
			}

			op = (DeviceAction)iterator.next();
		}
		while(!op.cancelled);

		return op;
	}

	/**
	 * One pass of the connection loop. When the link is not open and work is pending, it tries to
	 * open a GATT connection. Otherwise, including an open link or an empty queue, it forwards
	 * each unapplied action that may run now and asks the gateway for an update.
	 */
	public final void connect()
	{
		if(this.state != ConnectionState.ConnectionOpened && !this.pending.isEmpty())
		{
			BluetoothDevice target = null;

			synchronized(this)
			{
				// Rechecked under the monitor because a GATT callback may have opened the link
				// since the test above.
				if(this.state == ConnectionState.ConnectionOpened && this.hasGateway())
				{
					DeviceLog.info("already connected to " + this);
					if(this.gateway != null && (!(this instanceof SecureConnection) || ((SecureConnection) this).sessionKey2 != null))
					{
						this.gateway.scheduleUpdate();
					}

					return;
				}

				if(!this.isConnectable())
				{
					DeviceLog.info("not connectable target " + this);
					return;
				}

				// Connecting and timings[0] are set inside the monitor. The device is copied out
				// so the connector lock below is taken after this monitor is released.
				this.pendingData = null;
				this.connectTime = System.currentTimeMillis();
				this.timings[0] = this.connectTime;
				this.state = ConnectionState.ConnectionConnecting;
				if(this.gateway != null)
				{
					this.gateway.connectionPhase = 4;
				}

				target = this.device;
			}

			DeviceLog.info("connecting to " + this);

			synchronized(this.connector.lock)
			{
				DeviceLog.info("connectDevice " + this + " bt=" + target + " count=" + this.connector.activeConnections.size());
				if(target == null) {
					DeviceLog.info("connectDevice null");
					return;
				}

				boolean open = false;
				this.connector.pruneConnectedDevices();
				Iterator iterator = this.connector.activeConnections.iterator();

				while(iterator.hasNext())
				{
					BtDeviceConnection connection = (BtDeviceConnection)iterator.next();
					if(connection == this)
					{
						DeviceLog.info("connectDevice: should not happen, already connecting");
						this.requestDisconnect();
						open = true;
						break;
					}
				}

				// canAcceptDevice first prunes what the GATT callback's thread closed meanwhile, so the
				// list is checked for emptiness after it.
				if(!open && this.connector.canAcceptDevice() && !this.connector.activeConnections.isEmpty())
				{
					DeviceLog.info("too many connections " + this.connector.activeConnections.size());
					ArrayList list = this.connector.activeConnections;
					((BtDeviceConnection)list.get(list.size() - 1)).requestDisconnect();
					open = true;
				}

				if(!open && this.gatt != null)
				{
					DeviceLog.info("should not happen, old gatt exists!");
					this.requestDisconnect();
					open = true;
				}

				// Each refusal path goes back to Closed, so isConnectable passes on the retry 1 ms
				// later.
				if(open)
				{
					this.state = ConnectionState.ConnectionClosed;
					this.scheduleReconnect(1);
					return;
				}

				// Scanning is stopped before connectGatt is called.
				this.connector.setScanning(false, this.connector);

				try
				{
					// autoConnect is true, on the LE transport. A non-null result registers this
					// connection as active and clears gattClosed. A null result only returns to
					// Closed, with no retry scheduled here.
					BluetoothGatt gatt = target.connectGatt(this.connector.activity, true, this, BluetoothDevice.TRANSPORT_LE);
					if(gatt != null)
					{
						this.gatt = gatt;
						this.connector.activeConnections.add(this);
						this.gattClosed = false;
					}
					else
					{
						this.state = ConnectionState.ConnectionClosed;
					}

					DeviceLog.info("connected to device " + target + " type=" + target.getType() + " got " + gatt);
					this.timings[1] = System.currentTimeMillis();
				}
				catch(SecurityException e)
				{
					// Without Bluetooth permission connectGatt throws SecurityException, and the
					// state falls back to Closed.
					DeviceLog.error(this.connector + " BT permission missing", e);
					this.state = ConnectionState.ConnectionClosed;
				}

				return;
			}
		}
		else
		{
			LinkedList list;
			synchronized(this.pending)
			{
				list = new LinkedList(this.pending);
			}

			DeviceAction action;
			Iterator iterator = list.iterator();
			while(iterator.hasNext()) {
				action = (DeviceAction)iterator.next();
				if (action.applied) {
					continue;
				}

				// A non-secure connection forwards every unapplied action. A SecureConnection
				// forwards the action its manager names as operation owner. It also forwards
				// actions whose manager has extra data, as long as the action needs no auth or the
				// manager allows unconnected operations.
				if (!(this instanceof SecureConnection) || action == action.manager.getOperationOwner() || action.manager.getExtraData() != null && (!action.authRequired || action.manager.allowsUnconnectedOps())) {
					action.applied = true;
					action.forwardApplied(action);
				}
			}
			if(this.hasGateway())
			{
				// A SecureConnection triggers the gateway update only once sessionKey2 is set.
				if(this.gateway != null && (!(this instanceof SecureConnection) || ((SecureConnection) this).sessionKey2 != null))
				{
					this.gateway.scheduleUpdate();
				}
			}

		}
	}

	public synchronized void onPrepare()
	{
	}

	// enqueue action to pair unit and resolve on response
	public void pairUnit(DoneCallback completion)
	{
		// The unit is hidden while pairing runs, and the wrapper receives the unit along with the
		// completion. With authRequired set, the extra-data route in connect forwards this on a
		// SecureConnection only if the manager allows unconnected operations.
		DeviceAction op = new GattStepTask(this, this, 1);
		Unit unit = this.unit;
		op.completion = new CallbackWrapper(unit, completion, 0);
		op.timestamp = 15000L;
		if(unit != null)
		{
			unit.hidden = true;
		}

		op.authRequired = true;
		this.enqueueOperation(op);
	}
	public final void enqueue(DeviceAction op)
	{
		enqueueOperation(op);
	}

	/**
	 * Queues an action, redirecting it to the network's gateway device when that one is connected.
	 * */
	public final void enqueueOperation(DeviceAction op)
	{
		BaseGateway gateway = null;
		BtDeviceConnection deviceConnection = null;
		// Redirection needs all of these: no gateway here, noRedirect unset, the network's gateway
		// device open with the same nonzero unit id and, for a secure device, the gateway in phase
		// 6. The action's manager is then switched to that device.
		if(!this.hasGateway() && !op.noRedirect && this.network != null)
		{
			gateway = this.network.controller.bluetoothController;
			if(gateway != null)
			{
				deviceConnection = gateway.device;
			}

			if(deviceConnection != null && deviceConnection.state == ConnectionState.ConnectionOpened && deviceConnection.unitID == this.unitID && this.unitID > 0 && (!(deviceConnection instanceof SecureConnection) || gateway.connectionPhase == 6))
			{
				DeviceLog.debug(this + " redirect action to bluetoothGateway device " + deviceConnection);
				op.manager = deviceConnection;
				deviceConnection.enqueueOperation(op);
				return;
			}
		}

		// An exclusive action that finds another exclusive action already queued is parked. It is
		// marked applied so that connect skips it, and no ActionTask is posted until
		// removeOperation re-enqueues it. The check runs before the add, so the first exclusive
		// action takes the normal path.
		if(op.cancelled && this.findExclusiveOperation() != null && !op.applied)
		{
			op.applied = true;
			synchronized(this.pending)
			{
				this.pending.add(op);
			}

			DeviceLog.debug(this + " exclusive queued " + op);
		}
		else
		{
			// Normal path: applied is cleared so the next connect pass forwards the action. An
			// ActionTask is posted after op.timestamp ms when that is positive and a handler
			// exists, and a connect pass is triggered.
			op.applied = false;
			if(op.timestamp > 0L && this.connector.backgroundHandler != null)
			{
				this.connector.backgroundHandler.postDelayed(new ActionTask(this, 10, op), op.timestamp);
			}

			synchronized(this.pending)
			{
				this.pending.add(op);
			}

			this.scheduleReconnect(0);
		}
	}
	/**
	 * Identity hook for subclasses that transform outgoing payloads.
	 */
	public byte[] encodePayload(byte[] value)
	{
		return value;
	}

	/**
	 * While connecting, it disconnects, closes the GATT and resets at once. Once open, it only
	 * moves to Closing and disconnects, and the later onConnectionStateChange closes the GATT.
	 * With a null gatt, or a state of Closed or Closing, it does nothing.
	 */
	public void disconnect()
	{
		if(this.gatt != null)
		{
			if(this.state == ConnectionState.ConnectionConnecting)
			{
				this.gatt.disconnect();
				this.closeGatt();
				this.resetConnection();
			}
			else if(this.state == ConnectionState.ConnectionOpened)
			{
				this.state = ConnectionState.ConnectionClosing;
				this.gatt.disconnect();
			}
		}

	}
	public synchronized void resetConnection()
	{
		// Only a link that was not already closed records closeReason 23, drops the service and
		// reports and clears the step timings. closeTime is stamped only if the link had been open
		// or closing. The gateway side is reset on each call: phase 9, notifySent false and, with
		// a configuration, conflictState 1 and not ready to sync.
		if(this.state != ConnectionState.ConnectionClosed)
		{
			this.closeReason = 23;
			if(this.state == ConnectionState.ConnectionOpened || this.state == ConnectionState.ConnectionClosing)
			{
				this.closeTime = System.currentTimeMillis();
			}

			this.state = ConnectionState.ConnectionClosed;
			this.service = null;
			this.logConnectionTimings();
			this.pendingData = null;
		}

		if(this.gateway != null)
		{
			this.gateway.notifySent = false;
			this.gateway.connectionPhase = 9;
			if(this.gateway.configuration != null)
			{
				this.gateway.configuration.conflictState = 1;
				this.gateway.configuration.setReadyToSync(false);
			}
		}

	}
	public final void closeGatt()
	{
		synchronized(this)
		{
			// gatt is set to null even when close throws SecurityException; gattClosed is set only
			// when close returns normally.
			BluetoothGatt tgt = this.gatt;

			try
			{
				if(tgt != null)
				{
					tgt.close();
				}

				this.gattClosed = true;
			}
			catch(SecurityException e)
			{
				DeviceLog.error("gattClose() no BT permission ", e);
			}
			this.gatt = null;
		}
	}
	public final void recordRssi(int rssi)
	{
		// Non-negative readings are ignored. The sample goes into slot count modulo 7, and the
		// filled slots are averaged with integer division, which truncates toward zero. Example:
		// -60 then -61 gives -121 / 2 = -60.
		if(rssi < 0)
		{
			int var2 = this.m_rssiSampleCount % this.m_rssi.length;
			++this.m_rssiSampleCount;
			this.m_rssi[var2] = rssi;
			int count = Math.min(this.m_rssiSampleCount, this.m_rssi.length);
			int sum = 0;

			for(int i = 0; i < count; ++i)
			{
				sum += this.m_rssi[i];
			}

			this.rssi = sum / count;
		}

	}

	public final void setUnit(Unit newUnit)
	{
		// Network listeners hear event 34 only when the unit actually changes and a network
		// exists.
		if(newUnit != this.unit)
		{
			this.unit = newUnit;
			if(this.network != null)
			{
				this.network.dispatchToListeners(34, this);
			}
		}
	}

	public final void setUnitId(int unitId)
	{
		// Stored unconditionally; a positive id also removes this peer from the domain's keys.
		this.unitID = unitId;
		if(this.hasUnitId())
		{
			this.domain.removeKey(this);
		}
	}

	public final void setFixture(Fixture fixture)
	{
		// Listeners hear event 38 only when an existing fixture is replaced by a different,
		// non-null one; the first assignment is silent.
		Fixture current = this.fixture;
		if(current == null)
		{
			this.fixture = fixture;
		}
		else
		{
			if(current != fixture)
			{
				this.fixture = fixture;
				if(fixture != null)
				{
					this.domain.dispatchToListeners(38, fixture);
				}

			}
		}
	}

	/**
	 * Sort order for peers. Non-ignored peers come before ignored ones. Across different networks:
	 * peers without a unit id first, then two loaded networks by name, a loaded network before an
	 * unloaded one, and otherwise by network uuid string, with missing values read as empty.
	 * Within one network: peers without a unit id first, then by MAC address through compareBytes.
	 * A null own address sorts first, and equal or both-null addresses give 0.
	 */
	public final int comparePeer(Device other)
	{
		boolean selfIgnored = this.connector.domain.isUnitIgnored(this);
		boolean otherIgnored = this.connector.domain.isUnitIgnored(other);
		if(selfIgnored != otherIgnored) {
			return selfIgnored ? 1 : -1;
		}

		Network2 net = other.getNetwork();
		MacAddress mac = other.getAddress2();
		if(this.network != net) {
			if(this.hasUnitId() != other.hasUnitId()) {
				return this.hasUnitId() ? 1 : -1;
			}

			if(this.network != null && this.network.isLoaded() && net != null && net.isLoaded()) {
				String ownName = this.network.name != null ? this.network.name : "";
				String otherName = net.name != null ? net.name : "";
				return ownName.compareTo(otherName);
			}

			if(this.network != null && net != null && this.network.isLoaded() != net.isLoaded()) {
				return this.network.isLoaded() ? -1 : 1;
			}

			String ownUuid = this.network != null && this.network.uuid != null ? this.network.uuid : "";
			String otherUuid = net != null && net.uuid != null ? net.uuid : "";
			return ownUuid.compareTo(otherUuid);
		}

		if(this.hasUnitId() != other.hasUnitId())
		{
			return this.hasUnitId() ? 1 : -1;
		}

		if(Objects.equals(this.address, mac))
		{
			return 0;
		}

		else
			return (this.address == null) ? -1 : address.compareBytes(mac);
	}

	public final BluetoothGattCharacteristic findCharacteristic(UUID uuid)
	{
		// Returns null until onServicesDiscovered stores the service. For legacy peers the uuid is
		// translated before matching, and the first characteristic with that uuid wins.
		if(this.service == null)
		{
			return null;
		}
		else
		{
			if(this.legacyUuids)
			{
				uuid = BluetoothConnector.translateUuid(uuid);
			}

			List chrs = this.service.getCharacteristics();
			if(chrs != null)
			{
				Iterator chrIterator = chrs.iterator();

				while(chrIterator.hasNext())
				{
					BluetoothGattCharacteristic chr = (BluetoothGattCharacteristic)chrIterator.next();
					if(chr != null && Objects.equals(chr.getUuid(), uuid))
					{
						return chr;
					}
				}
			}

			return null;
		}
	}
}

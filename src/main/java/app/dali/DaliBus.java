/*
 * Keeps the DALI devices of one unit, keyed by serial or by an address key, together with the
 * queue of DALI requests for that unit's bus. Devices enter through registerDevice, fromJson or
 * updateIdentity, which reconciles a device with a freshly read memory bank 0 and may move the
 * identity to another device entry. toJsonObject rekeys address-keyed devices by serial before
 * export. Requests form a chain from head through parent links: enqueueRequest and resubmit add to
 * it, pumpQueue restarts the head, and cancelRequest finishes the head or unlinks a queued
 * request.
 */
package app.dali;



import model.Network2;
import app.model.KeyRole;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.device.CompositeController;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Unit;
import app.model.UnitDetails;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.util.UiUtils;
import sorting.CommandComparator;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DaliBus extends BaseRecord
{
	public final UnitDetails unit;
	/**
	 * Maps keys of the form "SERIAL.<serial>", or address keys starting with "DALI.A", to devices;
	 * snapshotDevices copies it under this map's own monitor.
	 */
	public final HashMap devicesByKey;
	/**
	 * Typed template for toArray in getOnlineDevices.
	 */
	public static final DaliDevice[] EMPTY_DEVICES= {};

	/**
	 * active is reported by isOpen and makes cancelRequest set stalled; while stalled is set,
	 * pumpQueue retries after 800 ms instead of running.
	 */
	public boolean active, stalled;
	/**
	 * Front of the request chain; each request's parent is the next request, and the tail's parent
	 * is null.
	 */
	public DaliRequest head;

	public DaliBus(UnitDetails details) 
	{
		super("DALI");
		this.unit= details;
		this.devicesByKey= new HashMap();
	}
	
	/**
	 * Returns the device that ends up holding this bank 0 data, which may be a different entry
	 * than the one passed. Null data or a null device is logged and returned as is.
	 */
	public static final DaliDevice updateIdentity(DaliDevice device, boolean recurse, byte[] mb0, DaliListener verifier) 
	{
		if (mb0 == null || device == null) {
			DeviceLog.info("DALIBus: updateIdentity unexpected null data or device");
			return device;
		}
		int putAddress = device.address;
		byte[] stored = device.readMemoryBank(0);
		// No usable stored bank (missing or shorter than 27 bytes): the read bank is adopted, the
		// address is claimed, and the device is renamed to its serial label when it has a serial.
		if (stored == null || stored.length < 27) {
			device.writeMemoryBank(0, mb0);
			device.bus.claimAddress(putAddress, device);
			
			String serial = device.getSerialLabel();
			if (device.getSerial() != 0
					&& !Objects.equals(device.name, serial)) {
				
				if (serial != null && !serial.equals(device.name)) {
					device.name= serial;
					device.setDirty(true);
				}
				device.bus.registerDevice(device);
			}
			DaliDevice.applyProductInfo(device.getGtin(), device, verifier);
			return device;
		}
			
		// Pads a short read to 27 bytes so that it can equal a stored 27-byte bank.
		byte[] loaded = mb0.length >= 27 ? mb0 : Arrays.copyOf(mb0, 27);
		if (Arrays.equals(stored, loaded)) {
			// Same identity: product info is only reloaded when model or ODM is empty.
			if (device.model == null || device.model.length() == 0
					|| device.getOdm() == null  || device.getOdm().length() == 0) {
				DaliDevice.applyProductInfo(device.getGtin(), device, verifier);
			}
			return device;
		}
		
		DeviceLog.info("Change of driver detected (?) serial has changed");
		// Different content at this address: the serial is read as 8 bytes starting at offset 11.
		long serial= UiUtils.readLong(loaded, 11, 8);
		// Without a serial, one is built from unit, address and byte 26. For example, deviceId 2,
		// address 5 and byte 26 equal to 3 give 1000000 + 2000 + 50 + 3 = 1002053.
		if (serial == 0 || serial == -1L) 
		{
			DeviceLog.info("DEVICE MB0 with NO serial - " + device+" / "+device.getUnit());
			Unit unit= device.getUnit();
			int w= (unit != null ? unit.deviceId * 1000 : 0);
			
			serial= 1000000+ w + putAddress * 10 + loaded[26];
			UiUtils.writeInt(loaded, 15, (int) serial);
			UiUtils.clearRange(loaded, 15, 4);
		}
		 
		DaliBus bus= device.bus;
		String key= "SERIAL." + serial;
		DaliDevice alt= (DaliDevice) bus.devicesByKey.get(key);
		// A missing entry, or a recursive call, creates a fresh device at this address; otherwise
		// the known device is moved here and claims the address.
		if (alt == null || recurse) 
		{
			alt= new DaliDevice(bus, putAddress, key);
			bus.registerDevice(alt);
			
			DeviceLog.info("DALIBus: created new device "+ alt + " instead of updating "+ device);
			if (DeviceLog.logEnabled && alt.readMemoryBank(0) != null) {
				DeviceLog.info("DALIBus: updateIdentity: unexpected: new device has memory bank");
			}
		}
		else
		{
			alt.address = putAddress;
			alt.setAttribute(Integer.toString(putAddress), "address");
			alt.bus.claimAddress(putAddress, alt);
		}
		// Recursing with recurse true means a further mismatch creates a fresh device instead of
		// following a key again.
		return updateIdentity(alt, true, loaded, verifier);
	}
	
	/**
	 * Keeps only devices with a nonzero serial for which isInvalid returns true.
	 */
	public final ArrayList getAddressedDevices()
	{
		ArrayList list= new ArrayList();
		List<DaliDevice> devices= snapshotDevices();
		for (DaliDevice d: devices)
		{
			if (d.getSerial() == 0 || !d.isInvalid()) {
				continue;				
			}
			list.add(d);
		}
		return list;
	}

	@Override
	public final JSONObject toJsonObject() 
	{
		HashMap list= devicesByKey;
		// Values are copied first, so the loop below can remove and put keys in the live map.
		List<DaliDevice> devices= new ArrayList<DaliDevice>(list.values());
		
		for (DaliDevice device: devices)
		{
			// Devices with a serial that are still under an address key are moved to
			// "SERIAL.<serial text>", renamed, and the bus is marked dirty.
			if (device.getSerial() == 0) {
				continue;
			}
			String name= device.name;
			if (!name.startsWith("DALI.A")) {
				continue;
			}
			String key= "SERIAL."+ device.getSerialText();
			
			DeviceLog.info("Move "+ name +" -> "+ key +" for "+ device);
			list.remove(name);
			
			if (key != null && !key.equals(device.name)) {
				device.name= key;
				device.setDirty(true);
			}
			list.put(key, device);
			super.setDirty(true);
		}
		JSONObject mine= super.toJsonObject();
		Set<String> names= list.keySet();
		for (String key: names)
		{
			if (key == null || key.startsWith("DALI.A")) {
				continue;
			}
			DaliDevice device= (DaliDevice) list.get(key);
			// Address keys are skipped, and so are devices that have neither a serial nor a GTIN.
			if (device == null || 
					(device.getSerial() == 0
					&& device.getGtin() == 0)) {
				continue;
			}
			try {
				mine.put(key, device.toJson());
			}
			catch (JSONException ex) {
				DeviceLog.error((Object) this + ": export: "+ ex, ex);
			}
		}
		return mine;
	}
	
	@Override
	public final void fromJson(JSONObject from) 
	{
		super.fromJson(from);
		
		DeviceLog.info("Update from network configuration for DALI details of unit "+ (Object)unit.unit);
		ArrayList names= new ArrayList();
		// Key names are collected first, because the loop below can register devices while reading
		// entries.
		if (from.length() != 0) {
			JSONArray keys= from.names();
			if (keys != null) {
				int count= keys.length();
				for (int i= 0; i < count; i++) {
					String key= keys.optString(i, null);
					if (key != null) {
						names.add(key);
					}
				}
			}
		}
		for (String name: (ArrayList<String>) names)
		{
			// A key "SERIAL.<serial>" whose value is an object updates the registered device, or
			// else creates one with address 0xff and registers it.
			if (name.startsWith("SERIAL.") && name.length() > 7) 
			{
				String serial= name.substring(7);
				if (serial.isEmpty()) {
					continue;
				}
				final JSONObject content= from.optJSONObject(name);
				if (content == null) {
					continue;
				}
				String key= "SERIAL." + serial;
				DaliDevice device= (DaliDevice) devicesByKey.get(key);
				
				if (device != null) {
					  device.fromJson(content);
					  continue;
				}
				DeviceLog.info("Init DALIDevice: from "+ content);
				device= new DaliDevice(this, 0xff, name);
				device.fromJson(content);
				registerDevice(device);
			}
			else if (name.startsWith("DALI.A"))
			{
				DeviceLog.info((Object) this + " importFrom: unexpected "+ name +" = "+ from.opt(name));
			}
			else {
				// Any other key becomes a bus attribute.
				setAttribute(from.opt(name), name);
			}
		}
		DeviceLog.info("Imported "+ this);
	}
	
	@Override
	public final void setDirty(boolean d) 
	{
		super.setDirty(d);
		// Marking dirty touches only the bus; clearing the flag also clears it on every device.
		if (d) {
			return;
		}
		List<DaliDevice> list= this.snapshotDevices();
		for (DaliDevice device:list)
		{
			device.setDirty(d);
		}
	}
	
	public final void registerDevice(DaliDevice device) 
	{
		device.bus= this;
		String key= device.name;
		HashMap devices= this.devicesByKey;
		// Registering under a serial key drops the entry under this device's address key, so one
		// device is not listed twice. A key that is already present is replaced.
		if (key != null && key.startsWith("SERIAL.")) 
		{
			String name= AddressFormat.format("DALI.A", device.address);
			DaliDevice device2= (DaliDevice) devices.get(name);
			if (device2 != null)
			{
				DeviceLog.info("Remove [no serial] "+ device2 +" when adding "+ device);
				devices.remove(name);
			}
		}			
		devices.put(key, device);
	}
	
	public final ArrayList getOnlineDevices()
	{
		ArrayList list= new ArrayList();
		List<DaliDevice> devices= snapshotDevices();
		for (DaliDevice d: devices)
		{
			if (!d.isAddressable())
				continue;
			
			list.add(d);
		}				
		DaliDevice[] sharedArray = (DaliDevice[])list.toArray(EMPTY_DEVICES);
		// Addressable devices are sorted with CommandComparator(10) into a new list, so callers
		// may change the result.
		Arrays.sort(sharedArray, new CommandComparator(10));
		return new ArrayList<DaliDevice>(Arrays.asList(sharedArray));
	}

	public final DaliRequest enqueueRequest(boolean free, RequestVerifier verifier) 
	{
		// The request reports through CallbackAdapter(this, 8, verifier). Only an empty queue
		// makes it head and posts a restart 150 ms later; otherwise the chain is already being
		// served.
		DaliRequest request= new DaliRequest(unit.unit, new CallbackAdapter(this, 8, verifier));
		if (head == null) 
		{
			head= request;
			DeviceLog.info("DALIBus: Add I/O request and runAsync: "+ request);

			int waitTime= 150;
			Unit unit2= unit.unit;
			UiUtils.postDelayed(waitTime, unit2.getCasa(), new RestartTask(this, 1));
			return request;
		}
		DeviceLog.info("DALIBus: HEAD I/O = "+ head);
		DaliRequest last = head;
		// free inserts right after head; otherwise the walk reaches the tail. For example, with
		// head A and parent B, adding C gives A, C, B when free and A, B, C when not.
		if (!free)
		{
			int skip= 0;
			while (last.parent != null)
			{
				last= last.parent;
				skip++;
			}
			DeviceLog.info("DALIBus: Add non-priority I/O idx "+ skip +" = " + request);
		}
		else
		{
			DeviceLog.info("DALIBus: Add priority I/O " + request);
		}
		
		request.parent= last.parent;
		last.parent= request;
		
		if (!active) {
			DeviceLog.info("DALIBus I/O was not active - run async");
		}
		return request;
	}
	
	/**
	 * Puts a request that already ran back into the queue, cleared: as head when it is the head or
	 * the queue is empty (restarted after 150 ms), else after head when free, else at the tail.
	 */
	public final void resubmit(DaliRequest request, boolean free)
	{
		request.reset();
		if (head == null || head == request)
		{
			head= request;
			UiUtils.postDelayed(150, unit.unit.getCasa(), new RestartTask(this, 1));
			return;
		}
		DaliRequest last= head;
		while (!free && last.parent != null)
		{
			last= last.parent;
		}
		DeviceLog.info("DALIBus: resubmit I/O " + request);
		request.parent= last.parent;
		last.parent= request;
	}

	public final void cancelAll() 
	{
		DeviceLog.info("DALIBus: cancel all requests, "+ this);
		if (head == null) {
			return;
		}
		
		// The chain is collected first, so it is fully read before any cancelRequest call relinks
		// it.
		List<DaliRequest> list= new ArrayList();
		DaliRequest request;
		for (request= head; request != null; request= request.parent) {
			list.add(request);
		}
		for (DaliRequest r: list) {
			cancelRequest(r, false);
		}
	}
	
	/**
	 * Every other device at the same address gets setNoAddress(false) and is marked offline; the
	 * claimant gets setNoAddress(true) and is marked online.
	 */
	public final void claimAddress(int value, DaliDevice device) 
	{
		List<DaliDevice> devices= this.snapshotDevices();
		
		for (DaliDevice d: devices)
		{
			if (d == device) {
				continue;
			}
			if (d.address != value) {
				continue;
			}
			DeviceLog.info("Set NOADDR/OFFLINE: " + d);
			d.setNoAddress(false);
			d.setOffline(true);
		}
		device.setNoAddress(true);
		device.setOffline(false);
	}
	
	/** True while requests run on the bus (set when a DALI command is sent through it). */
	public final boolean isOpen()
	{
		return this.active;
	}

	public final boolean isRoleManagerIdle() 
	{
		Unit unit= this.unit.unit;
		
		// True only when the unit is online, its network has the RoleManager role, and there is
		// either no controller or no cloud controller.
		if (unit == null || !unit.online) {
			return false;
		}
		Network2 net= unit.context;
		CompositeController crl;

		return (net != null && net.hasRole(KeyRole.RoleManager))
				? (crl= net.controller) == null || crl.cloudController == null 
				: false;
	}
	
	public final DaliDevice findOnlineDevice(int addr) 
	{
		// Returns the first addressable device at addr in the snapshot's order, or null.
		List<DaliDevice> devices= this.snapshotDevices();
		for (DaliDevice d: devices)
		{
			if (d.address != addr || !d.isAddressable())
				continue;
			
			return d;	
		}	
		return null;
	}
	
	@Override
	public final String toString() 
	{
		StringBuilder log= new StringBuilder();
		Unit unit= this.unit.unit;
		
		if (unit == null) {
			log.append("DALIBus (detached)");
			return log.toString();
		}
		String label= String.format(Locale.US, "DALIBus @%d (%s)",
				unit.deviceId, unit.name());
		
		log.append(label).append(" activeIO:")
			.append(active ? 1 : 0);
			
		return log.toString();
	}
	
	public final ArrayList<DaliDevice> snapshotDevices() 
	{
		// Callers iterate the copy, so changes to the map during iteration do not affect them.
		synchronized (devicesByKey)
		{
			return new ArrayList<DaliDevice>(devicesByKey.values());
		}
	}

	/** Every device registered on the bus. */
	public final ArrayList<DaliDevice> getDevices()
	{
		return snapshotDevices();
	}
	
	/**
	 * The DALI groups (0..15) that at least one device on the bus belongs to, in ascending order,
	 * read from the devices' group masks.
	 */
	public final ArrayList<Integer> getGroups()
	{
		int mask= 0;
		// For example, group masks 0b101 and 0b100 give the groups [0, 2].
		for (DaliDevice d: snapshotDevices())
		{
			mask|= d.getGroupMask();
		}
		ArrayList<Integer> groups= new ArrayList<Integer>();
		for (int g= 0; g < 16; g++)
		{
			if ((mask & (1 << g)) != 0) {
				groups.add(g);
			}
		}
		return groups;
	}

	/**
	 * Sends IDENTIFY DEVICE (command 37, a send-twice command) to an address byte, which selects
	 * one device (addressByte) or a group ((g << 1) | 0x81).
	 */
	public final DaliRequest sendCommand(byte addr)
	{
		DeviceLog.info("DALIRequest: identify " + String.format(Locale.US, "0x%02X", addr & 0xff));
		byte[] cmd= {addr, (byte) 0x25, addr, (byte) 0x25};
		DaliRequest request= enqueueRequest(false, null);
		request.queueCommand(cmd, 0, 2, 0, 0);
		return request;
	}

	public final DaliRequest sendExecControl(byte addr, byte value, int config) 
	{
		String text= StringFormat.concat(value, config, "DALIRequest: execControl DT0 ", " (=", ") on A").append(addr).toString();
		DeviceLog.info(text);
		
		DaliRequest request= enqueueRequest(false, null);
		boolean extend;
		// A negative config selects mode 2 and length 2; otherwise mode 0 and length 3. The low
		// byte of config is the second byte of the command.
		extend= config < 0;
		
		byte addr2= DaliRequest.addressByte(addr);
		byte addrByte= (byte) (config & 0xff);
		int mode= extend ? 2 : 0;
		
		int length= 3 - mode/2;
		byte[] c13= {(byte) 0xa3, addrByte,
				addr2, value,
				addr2, value,
		};
		request.queueCommand(c13, mode, length, 0, 0);
		return request;
	}

	public final void pumpQueue() 
	{
		DaliRequest rq= this.head;
		if (rq == null) {
			return;
		}
		// A stalled bus does not run now and retries through a RestartTask after 800 ms.
		if (stalled) {
			UiUtils.postDelayed(800, unit.unit.getCasa(), new RestartTask(this, 0));
			return;
		}
		int idx;
		synchronized (rq.pending)
		{
			idx= rq.stepIndex;
		}			

		// Only a head that has not started a step (stepIndex 0) is restarted.
		if (idx == 0) 
		{
			rq.restart();
		}
		synchronized (rq.pending)
		{
			rq.pending.size();
		}
	}
	
	public final void cancelRequest(DaliRequest rq, boolean success)  
	{
		if (rq == null) 
		{
			return;
		}
		// The head is finished in place with complete or cancel and is not unlinked here. An
		// active bus at this point is flagged as stalled.
		if (head == rq) 
		{
			DeviceLog.info("DALIBus: finish{"+ success +"} active request " + rq);
			
			if (active) 
			{
				DeviceLog.info("DALIBus: unexpected - active I/O in progress?");
				stalled= true;
			}
			if (success) 
			{
				DeviceLog.logWithTime("Stop   " + rq);
				rq.complete(true);
				return;
			}
			rq.cancel("finalize current request - not Success");
			return;
		}
		DaliRequest p;
		// Finds the predecessor of rq; if rq is not in the chain, nothing happens. Otherwise it is
		// cancelled and unlinked.
		for (p= head; p != null; p= p.parent) 
		{
			if (p.parent == rq) {
				break;
			}
		}
		if (p == null) {
			return;
		}
		DeviceLog.info("DALIBus: cancel{"+ success +"} queued request " + rq);
		rq.cancel("finalize queued request");
		p.parent= rq.parent;
	}
	
	public final void sendReset(final byte addr) 
	{
		// Five two-byte frames queued as one request.
		byte[] cmd= {
			(byte) 0xc1, (byte) 0x01,
			addr, (byte) 0xf0,
			addr, (byte) 0xf0,

			addr, (byte) 0x25,
			addr, (byte)0x25
		};
		DaliRequest request= enqueueRequest(false, null);
		
		request.queueCommand(cmd, 0, 5, 0, 0);
	}

	public final void reset() 
	{
		// Requests are cancelled first, then device details are erased, then the map and
		// attributes are cleared, and the bus is marked dirty.
		this.cancelAll();
		List<DaliDevice> devices= this.snapshotDevices();
		for (DaliDevice d: devices)
		{
			d.eraseDetails();
		}
		devicesByKey.clear();
		attributes.clear();
		setDirty(true);
	}
}

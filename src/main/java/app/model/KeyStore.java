/*
 * Holds a network's keys together with a revision, a next-id counter and a changed flag. The
 * Network2 constructor gives the list form (kind 0) that most methods cast to. The no-argument
 * constructor gives a map form (kind 1) that suits toSnapshot. Reads go through snapshotEntries,
 * which copies the list under its own lock, and writers lock the same list. copy makes an editable
 * clone, revert reloads it from the owner's keyStore, and rollback drops it as the network's
 * pendingKeyStore.
 */
package app.model;

import veldenia.ambi.R;

import model.Network2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import constraint.CronFieldExpression;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import types.ControlTypes;
import com.cronutils.model.field.value.SpecialChar;

public final class KeyStore {

	// ===========================================================================================
	//                                                   Fields
	// ===========================================================================================

	public Object types;
	/**
	 * A Network2 in the list form and a HashMap in the map form.
	 */
	public Object owner;
	public boolean changed;
	/**
	 * Integer.MAX_VALUE in the map form and 1 in the list form.
	 */
	public int revision;
	public int nextKeyId;
	/**
	 * An ArrayList of KeyEntry in the list form, also used as the lock for every edit; a HashMap
	 * in the map form.
	 */
	public final Object entries;
	/**
	 * 0 for the list form and 1 for the map form; toString switches on it.
	 */
	public final int kind;
	/** Told (a DoneCallback) when a pending store is committed; null when nobody waits. */
	public Object callback;

	// ===========================================================================================
	//                                                 Constructors
	// ===========================================================================================

	public KeyStore() {
		nextKeyId = 0;
		revision = Integer.MAX_VALUE;
		changed = false;
		kind = 1;
		owner = new HashMap();
		entries = new HashMap();
		HashSet set = new HashSet();
		types = set;
		set.add(SpecialChar.NONE);
	}

	public KeyStore(Network2 n) {
		revision = 1;
		kind = 0;
		owner = n;
		entries = new ArrayList();
	}

	public final JSONObject toJson() {
		JSONArray array = new JSONArray();

		// Iterates over a copy, so edits made meanwhile do not change the list during export.
		ArrayList<KeyEntry> keys = snapshotEntries();

		for (KeyEntry e : keys) {
			JSONObject keyobj = new JSONObject();
			try {
				keyobj.put("id", e.id);
				// Written as an index through ControlTypes.ToIndex; KeyEntry.fromJson reads it
				// back through ControlTypes.table(3).
				keyobj.put("type", ControlTypes.ToIndex(e.type));
				keyobj.put("role", e.role.ordinal());
				keyobj.put("name", e.name);
				keyobj.put("key", UiUtils.encodeKey(e.key));
				if (e.password != null) {
					keyobj.put("password", e.password);
				}
			} catch (JSONException ex) {
				// The entry is still appended after a failure, holding whatever was put before it.
				DeviceLog.error(e + " export: " + ex, ex);
			}
			array.put(keyobj);
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("revision", revision);
			obj.put("nextKeyID", nextKeyId);
			obj.put("keys", array);
			obj.put("changed", changed);
		} catch (JSONException e) {
			DeviceLog.error(KeyStore.this + " export: " + e, e);
		}

		return obj;
	}

	public final void fromJson(JSONObject obj) {
		// Missing keys become 0 or false; these fields are set outside the lock.
		nextKeyId = obj.optInt("nextKeyID");
		revision = obj.optInt("revision");
		changed = obj.optBoolean("changed");
		// Needs the list form; the map form's HashMap would fail this cast.
		ArrayList keys = (ArrayList) entries;
		synchronized (keys) {
			// The list is emptied even when "keys" is missing, so such JSON leaves an empty store.
			keys.clear();

			JSONArray array = obj.optJSONArray("keys");
			if (array != null) {
				int i;
				if ((i = array.length()) > 0) {
					for (int k = 0; k < i; k++) {
						JSONObject keyobj = array.optJSONObject(k);
						if (keyobj != null) {
							KeyEntry entry = KeyEntry.fromJson(keyobj);
							keys.add(entry);
						}
					}
				}
			}
		}
	}

	/**
	 * Needs the map form, since owner and entries are cast to HashMap.
	 */
	public final CronFieldExpression toSnapshot() {
		return new CronFieldExpression((HashMap) owner,
			(HashMap) entries,
			(HashSet) types,
			nextKeyId,
			revision,
			changed);
	}

	public final KeyStore copy() {
		// changed is not carried over, so the copy starts with it false.
		KeyStore other = new KeyStore((Network2) owner);

		other.revision = revision;
		other.nextKeyId = nextKeyId;

		ArrayList<KeyEntry> keys = snapshotEntries();

		for (KeyEntry k : keys) {
			ArrayList keys1 = (ArrayList) other.entries;
			synchronized (keys1) {
				// Each entry is a new KeyEntry, but it shares the original's key byte array.
				keys1.add(new KeyEntry(k.key, k.id, k.type, k.role, k.password, k.name));
			}
		}

		return other;
	}

	/**
	 * Worked example: with counter 5 and id 5 free, it returns 5 and leaves the counter at 6. A
	 * counter of 0 or above 255 wraps to id 1 and counter 2. It stops after 256 tries and returns
	 * 0 if every id it tried was taken.
	 */
	public final int nextFreeId() {
		int id = 0;
		for (int rounds = 0; rounds < 256; rounds++) {
			id = nextKeyId++;
			if ((id > 255) || (id == 0)) {
				nextKeyId = 2;
				id = 1;
			}
			if (findById(id) == null) {
				break;
			}
			id = 0;
		}
		return id;
	}

	public final void addKey(int type, KeyRole role, String name) {
		// Nothing is added when a key of this type and role already exists, or when no free id is
		// left.
		if (findByTypeAndRole(type, role) == null) {
			int id = nextFreeId();
			if (id > 0) {
				// The new key gets 16 random bytes and no password.
				KeyEntry key = new KeyEntry(UiUtils.randomBytes(16), id, type, role, null, name);
				ArrayList keys = (ArrayList) entries;
				synchronized (keys) {
					keys.add(key);
					changed = true;
				}
			}
		}
	}

	/**
	 * Adds a type 1 key with a fresh id. If flags is found in the list by indexOf, the new key
	 * takes its position; otherwise it is appended.
	 */
	public final void addEntry(byte[] keyBytes, String pwd, KeyRole role, String name, KeyEntry flags) {
		int id = nextFreeId();
		if (id > 0) {
			KeyEntry key = new KeyEntry(keyBytes, id, 1, role, pwd, name);
			ArrayList keys = (ArrayList) entries;
			synchronized (keys) {
				int k = -1;
				if (flags != null) {
					k = keys.indexOf(flags);
				}
				if (k == -1) {
					keys.add(key);
				} else {
					keys.set(k, key);
				}
				changed = true;
			}
		}
	}

	public final ArrayList snapshotEntries() {
		ArrayList keys = (ArrayList) entries;
		synchronized (keys) {
			// The lock is held only while copying, so callers can iterate over the result freely.
			ArrayList listcopy = new ArrayList(keys);
			return listcopy;
		}
	}

	public final KeyEntry findById(int id) {
		KeyEntry match = null;
		ArrayList<KeyEntry> keys = snapshotEntries();

		for (KeyEntry k : keys) {
			if (k.id == id) {
				match = k;
				break;
			}
		}

		return match;
	}

	public final KeyEntry findByTypeAndRole(int type, KeyRole role) {
		KeyEntry entry = null;

		ArrayList<KeyEntry> keys = snapshotEntries();

		for (KeyEntry k : keys) {
			if (k.type == type && k.role == role) {
				entry = k;
				break;
			}
		}

		return entry;
	}

	public final KeyEntry highestRoleKey() {
		KeyEntry highestKey = null;

		ArrayList<KeyEntry> keys = snapshotEntries();

		for (KeyEntry k : keys) {
			// A key replaces the current best only when its role is strictly higher, so among
			// equal roles the first one wins; an empty store gives null.
			if (highestKey == null || (highestKey.role.includes(k.role) == false)) {
				highestKey = k;
			}
		}

		return highestKey;
	}

	public final void updateOpenNetworkKeys(NetworkType networkType) {
		// An open network gets a type 2 user key; any other network type has that key removed.
		if (networkType == NetworkType.NetworkTypeOpen) {
			addKey(2, KeyRole.RoleUser, "open");
		} else {
			KeyEntry openUserKey = findByTypeAndRole(2, KeyRole.RoleUser);
			if (openUserKey != null) {
				ArrayList keys = (ArrayList) entries;
				synchronized (keys) {
					keys.remove(openUserKey);
					changed = true;
				}
			}
		}

		// Whatever the type, at least one type 1 RoleAdmin key must remain afterwards.
		KeyRole r = KeyRole.RoleAdmin;

		ArrayList matchingKeys = new ArrayList();
		ArrayList<KeyEntry> keys = snapshotEntries();
		for (KeyEntry k : keys) {
			if (k.type == 1) {
				if (k.role == r) {
					matchingKeys.add(k);
				}
			}
		}

		// make sure there is always an admin network key
		if (matchingKeys.isEmpty()) {
			byte[] randomKeyBytes = UiUtils.randomBytes(16);
			Network2 obj = (Network2) owner;
			// The default key name comes from the owning network's domain casa.
			Casa casa = obj.domain.casa;
			String defaultKeyName = UiUtils.getString(casa, R.string.key_default_name);
			addEntry(randomKeyBytes, null, KeyRole.RoleAdmin, defaultKeyName, null);
		}
	}

	public final byte[] toBytes() {
		byte[] keyBytes = null;
		BigEndianDataOutputStream output = new BigEndianDataOutputStream(180);
		ArrayList keys = snapshotEntries();

		int i = keys.size();
		try {
			// Layout: one count byte, then for each entry its id, its role ordinal and the raw key
			// bytes.
			output.writeByte(i);

			Iterator it = keys.iterator();
			while (it.hasNext()) {
				KeyEntry e = (KeyEntry) it.next();
				output.writeByte(e.id);
				output.writeByte(e.role.ordinal());

				output.write(e.key);
			}
		} catch (IOException ex) {
			DeviceLog.error(KeyStore.this + " buildEntry: " + ex, ex);
			// On failure the result is null.
			return keyBytes;
		}
		keyBytes = output.toByteArray2();
		return keyBytes;
	}

	/**
	 * Drops the edits made on a copy: entries, revision and next id are taken again from the
	 * owner's key store, and changed is cleared.
	 */
	public final void revert() {
		KeyStore source = ((Network2) owner).keyStore;
		ArrayList keys = (ArrayList) entries;
		synchronized (keys) {
			keys.clear();
			// If the owner has no keyStore, the list ends up empty while revision and nextKeyId
			// stay as they were.
			if (source != null) {
				for (KeyEntry k : (ArrayList<KeyEntry>) source.snapshotEntries()) {
					keys.add(new KeyEntry(k.key, k.id, k.type, k.role, k.password, k.name));
				}
			}
		}
		if (source != null) {
			revision = source.revision;
			nextKeyId = source.nextKeyId;
		}
		changed = false;
	}

	public final void rollback() {
		Network2 n = (Network2) owner;
		// Acts only when this store is the network's pending one; otherwise it does nothing.
		if (n.pendingKeyStore == KeyStore.this) {
			DeviceLog.info("KeyStore rollback: n=" + n.id);
			n.pendingKeyStore = null;
			n.notifyChanged();
		}
	}

	// ===========================================================================================
	//                                               java.lang.Object
	// ===========================================================================================

	@Override
	final public String toString() {
		// The list form prints the network id and then one entry per line; the map form uses
		// Object.toString.
		switch (kind) {
		case 0:
			StringBuilder log = new StringBuilder("KeyStore: n=");
			log.append(((Network2) owner).id);
			log.append('\n');

			ArrayList<KeyEntry> keys = snapshotEntries();
			StringBuilder sb = log;
			for (KeyEntry k : keys) {
				sb.append(k);
				sb.append('\n');
			}

			return sb.toString();
		default:
			return super.toString();
		}
	}
}

/*
 * Predicate whose kind selects one of nine tests and whose criteria holds the value tested
 * against, which can be a state, request pair, observer, list, key, function or cell.
 * ConnectionState.getSortedDevices uses mode 0 on Bluetooth connections, while the other modes
 * match items by reference, equality, network or cell type. Mode 3 also writes into its criteria
 * list as it tests.
 */
package app.ui.handlers;


import model.Network2;
import app.bluetooth.gatt.BtDeviceConnection;
import app.dali.DaliBus;
import faceplate.FaceplateEntry;
import app.log.OnceObserver;
import app.model.Cell;
import app.model.CellType;
import app.model.Unit;
import app.peers.PeerFilter;
import app.peers.PeerInfo;
import app.queue.RequestPair;
import app.device.DeviceRecord;

import androidx.lifecycle.Observer;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ItemFilter implements Predicate {
    public final int kind;
    public final Object criteria;

    @Override
    public final boolean test (Object obj) {

        switch (kind) {
            case 0: {

                BtDeviceConnection connection = (BtDeviceConnection) obj;
                ConnectionState state = (ConnectionState) criteria;

                // Devices without a known peer only pass while the domain is closing.
                if (connection.device == null) {
                    boolean closing = ((Domain) state.domain).closing;
                    if (!closing)
                        return false;
                }

                return true;
            }
            case 1: {

                DeviceItem deviceItem = (DeviceItem) obj;
                // Matches by reference, so an equal but distinct request object does not match.
                RequestPair pair = (RequestPair) criteria;
                boolean condition;
                if (deviceItem.statusInfo == pair.request)
                    condition = true;
                else
                    condition = false;

                return condition;
            }

            case 2: {
                OnceObserver observer = (OnceObserver) obj;
                boolean condition;

                // Only the very same observer instance matches.
                if (observer.observer == (Observer) criteria)
                    condition = true;
                else
                    condition = false;

                return condition;
            }

            case 3: {
                // Collects units that are not idle into the list and filters them out.
                Unit unit = (Unit) obj;
                boolean keep = true;
                // A null unit passes without being collected. A unit with no DALI bus, or whose
                // role manager is not idle, is added to the list and passes, and only an idle one
                // fails.
                if (unit != null) {
                    DaliBus status = unit.getDaliBus();
                    if (status != null && status.isRoleManagerIdle()) {
                        keep = false;
                    } else {
                        ((List) criteria).add(unit);
                    }
                }
                return keep;
            }
            case 4: {
                FaceplateEntry entry = (FaceplateEntry) obj;
                // Objects.equals accepts nulls, so a null key matches a null criteria.
                return Objects.equals(entry.key, criteria);
            }

            case 5: {
                PeerInfo peer = (PeerInfo) obj;
                PeerFilter filter = (PeerFilter) criteria;
                // The peer's address must be non-null, since equals is called on it.
                return peer.getAddress().equals(filter.address);
            }

            case 6: {
                DeviceRecord record = (DeviceRecord) obj;
                DeviceRecord other = (DeviceRecord) criteria;
                boolean condition;

                if (record.address == other.address)
                    condition = true;
                else
                    condition = false;

                return condition;
            }

            case 7: {
                Unit unit = (Unit) obj;
                Network2 network = ((Cell) criteria).network;
                // A cell with no network accepts every unit; otherwise the unit's network must be
                // that same instance.
                return network == null || unit.getNetwork() == network;
            }

            default: {
                Cell cell = (Cell) obj;
                Function function = (Function) criteria;
                boolean condition;
                // The function runs only for unit cells and must return a Boolean; any other cell
                // type fails without calling it.
                if (cell.cellType == CellType.CellTypeUnit && (Boolean) function.apply (cell)) {
                    condition = true;
                } else {
                    condition = false;
                }

                return condition;
            }
        }
    }

    /**
     * mode picks the case in test; obj becomes the criteria, which that case casts to its own
     * type.
     */
    public ItemFilter(int mode, Object obj) {
        kind = mode;
        this.criteria = obj;
    }
}

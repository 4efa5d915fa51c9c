/*
 * Holds the state of one DALI short-address scan on a bus and drives it step by step.
 * continueProcess sets state and posts a ScanStep to the unit's context, so the scan advances
 * asynchronously while response handlers read and write the public fields between steps. attachBus
 * starts the scan or skips to state 7 depending on the unit's model, and beginScanAt and
 * stepToNext choose addresses. abortIo cancels the pending bus request and leaves state 1, in
 * which continueProcess accepts only state 2. reset restores the constructor defaults after
 * aborting.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.ReadCallback;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;
import app.model.Unit;
import app.window.Range;
import veldenia.ambi.util.UiUtils;
import java.util.ArrayList;
import text.StringFormat;

public final class DaliScanner {

    public DaliBus bus;
    /**
     * The request abortIo cancels and then clears.
     */
    public DaliRequest pendingRequest;
    public boolean busy;
    /**
     * Step number for the next ScanStep; state 1 is set by abortIo and blocks every transition
     * except to 2.
     */
    public int state;
    public boolean paused;
    /**
     * Set per address by selectAddress and decremented by the response handler before each retry.
     */
    public int retriesLeft;
    public boolean started;
    public boolean reportStatus;
    public boolean verbose;
    /**
     * Pass numbers for the current address; beginScanAt fills it with 0 and, unless skipSecondPass
     * is set, 1.
     */
    public final ArrayList queue;
    /**
     * Highest address stepToNext may move to; -1 when the unit is not a DALI model.
     */
    public int addressLimit;
    public DaliDevice currentDevice;
    public int maxRetries;
    /**
     * One bit per short address 0..63, set for conflicting addresses or ones a flag reported as
     * found.
     */
    public long foundMask;
    public int mode;
    public boolean skipSecondPass;
    public boolean aborted;
    public DaliListener listener;
    public int maxAddress;
    public boolean ready;
    /**
     * One bit per short address; when it is nonzero, nextFreeAddress visits only the set bits.
     */
    public long knownMask;
    /**
     * Raised by clean status replies in the response handler; the default is 12.
     */
    public int minAddress;
    /**
     * Address where beginScanAt restarts, and the first address of the flag block read in handler
     * mode 1.
     */
    public int offset;
    public byte[] memoryBank;
    public int address;
    /** Set by the restore scan (RunnableTask); nothing reads these yet. */
    public boolean readMemoryBanks;
    public boolean notifyProgress;
    public boolean assignAddresses;


    public DaliScanner(DaliBus bus) {
        this.bus = bus;
        this.offset = 0;
        this.minAddress = 12;
        this.maxAddress = 63;
        this.knownMask = 0L;
        this.maxRetries = 4;
        this.queue = new ArrayList<>();
        this.skipSecondPass = false;
        this.started = false;
        this.reportStatus = true;
        this.verbose = true;
        this.ready = true;
        this.mode = 2;
    }

    /**
     * Queues a memory bank read of address on bus. The request is enqueued with verifier,
     * readMembank adds the read, and MemoryBankCallback forwards its Range result to delegate.
     * Returns null without queuing anything when bus is null.
     */
    public static DaliRequest createReadRequest(DaliBus bus, int address, int memoryBank, ReadCallback delegate, RequestVerifier verifier) {
        if (bus == null) {
            return null;
        } else {
            DaliRequest request = bus.enqueueRequest(true, verifier);
            request.label = StringFormat.concat(bus.unit.unit.name(), address, "Read @", " A", " MB").append(memoryBank).toString();
            Range response = request.readMembank(address, memoryBank, 0, 3);
            request.enqueue(new MemoryBankCallback(memoryBank, response, address, delegate));
            return request;
        }
    }

    /**
     * Moves to state 1 first, so handlers that call continueProcess in the meantime cannot restart
     * the scan.
     */
    public final void abortIo() {
        this.state = 1;

        DaliRequest request = this.pendingRequest;

        if (request != null) {
            DaliBus bus = this.bus;
            if (bus != null) {
                DeviceLog.info("DALIBus: abort IO " + request);

                DaliRequest head = bus.head;
                // The bus queue is a chain linked through parent, starting at head.
                if (head != request) {
                    // Unlink the request from the middle of the bus queue
                    DaliRequest next;
                    // Walks the chain to the request's predecessor and splices the request out. A
                    // request not found in the chain is not cancelled, but pendingRequest is still
                    // cleared below.
                    for (; head != null; head = next) {
                        next = head.parent;
                        if (next == request) {
                            head.parent = request.parent;
                            request.cancel("aborted by scanner");
                            break;
                        }
                    }
                } else {
                    // The head request may be in progress, so an active bus is marked stalled and
                    // pumped before head moves on to the next request.
                    if (bus.active) {
                        bus.stalled = true;
                        DeviceLog.info("DALIBus: interrupted during I/O; next request will be delayed");
                        bus.pumpQueue();
                    }
                    bus.head = request.parent;
                    request.cancel("aborted by scanner");
                }
            }

            this.pendingRequest = null;
        }

        // Pending passes are dropped whether or not a request was pending.
        this.queue.clear();
    }

    public final void abort() {
        abortIo();
    }

    /** Starts a scan of bus, as attachBus does. */
    public final void begin(DaliBus bus) {
        attachBus(bus);
    }

    /**
     * Same as begin; both only delegate to attachBus.
     */
    public final void start(DaliBus bus) {
        attachBus(bus);
    }

    /** Stops any scan in progress and takes the settings of a new scanner on the same bus again. */
    public final void reset() {
        // Aborting leaves state at 1, and reset does not change it afterwards; the next attachBus
        // sets it again.
        abortIo();
        this.offset = 0;
        this.minAddress = 12;
        this.maxAddress = 63;
        this.knownMask = 0L;
        this.foundMask = 0L;
        this.maxRetries = 4;
        this.skipSecondPass = false;
        this.started = false;
        this.aborted = false;
        this.busy = false;
        this.reportStatus = true;
        this.verbose = true;
        this.ready = true;
        this.mode = 2;
    }

    /**
     * The new state is stored only when the bus has a unit; with a null unit only a warning is
     * logged, and no step is posted.
     */
    public final void continueProcess(int nextState) {
        if (this.state == 1 && nextState != 2) {
            return;
        }

        Unit luminaire = this.bus.unit.unit;
        if (luminaire == null) {
            DeviceLog.warn("continueProcess: NULL bus.unit");
        } else {
            this.state = nextState;
            // Posted with zero delay, so the step runs later on the unit's context rather than
            // inside the current handler.
            UiUtils.postDelayed(0, luminaire.getCasa(), new ScanStep(this, 0));
        }
    }

    /**
     * Moves to the next address allowed by knownMask. The pass ends with state 7 once that address
     * reaches 64 or passes addressLimit or maxAddress.
     */
    public final void stepToNext() {
        int nextAddress = nextFreeAddress(this.address);

        if (nextAddress >= 64 || nextAddress > this.addressLimit || nextAddress > this.maxAddress) {
            continueProcess(7);
        } else {
            this.address = nextAddress;
            // In state 1 the address still advances, but no scan is started.
            if (this.state != 1) {
                beginScanAt(nextAddress);
            }
        }
    }

    // Next address after the given one whose bit is set in knownMask, or 64 if none
    public final int nextFreeAddress(int address) {
        // With no known addresses every address is a candidate, so this returns address + 1, even
        // past 63.
        if (this.knownMask == 0) {
            return address + 1;
        }

        int start = address;
        if (start < -1) {
            start = -1;
        }
        // Example: with bits 3 and 10 set in knownMask and address 3, start is 4 and remaining is
        // 0x40; six shifts give 10.
        start++;

        long mask = this.knownMask;
        int i = start;
        // A start above 63 skips the search and is returned as is; for example, address 63 gives
        // 64.
        if (mask != 0 && start <= 63) {
            long remaining = mask >> start;
            while (remaining != 0 && (1 & remaining) == 0) {
                remaining >>= 1;
                i++;
            }
            // No set bit at or above start yields 64.
            if (remaining == 0) {
                i = 64;
            }
        }

        return i;
    }

    /**
     * A null bus keeps the old bus and reaches state 2 through state 1, which continueProcess
     * allows after an abort.
     */
    public final void attachBus(DaliBus bus) {
        if (bus == null) {
            this.state = 1;
            continueProcess(2);
            return;
        }
        this.bus = bus;
        Unit luminaire = bus.unit.unit;
        if (luminaire != null) {
            String model = luminaire.mode != null ? luminaire.mode.model : null;
            // A unit whose mode model lacks DALI gets addressLimit -1 and goes straight to state
            // 7; a null unit takes the DALI path.
            if (model == null || !model.contains("DALI")) {
                this.addressLimit = -1;
                // State 2 is set first so that the state-1 guard in continueProcess cannot drop
                // the jump to 7.
                this.state = 2;
                continueProcess(7);
                return;
            }
        }
        this.state = 1;
        continueProcess(2);
    }

    /**
     * Starts the passes for address afresh: any queued passes are replaced and busy is cleared
     * before the scan resumes in state 5.
     */
    public final void beginScanAt(int address) {
        selectAddress(address);
        ArrayList queue = this.queue;
        queue.clear();
        queue.add(Integer.valueOf(0));

        if (!this.skipSecondPass) {
            queue.add(Integer.valueOf(1));
        }

        this.busy = false;
        continueProcess(5);
    }

    public final void selectAddress(int address) {
        this.address = address;

        this.currentDevice = deviceAt(this.bus, address);
        // Addresses below 8 get the full maxRetries and higher ones at most 2; with the defaults,
        // address 3 gets 4 retries and address 20 gets 2.
        this.retriesLeft = address < 8 ? this.maxRetries : Math.min(2, this.maxRetries);
    }

    /**
     * The bus's device at a short address. Lookup order: the online device, then the registry key
     * "DALI.A" + address, else a new device is created and registered.
     */
    public static DaliDevice deviceAt(DaliBus bus, int address) {
        DaliDevice device = bus.findOnlineDevice(address);
        if (device == null) {
            device = (DaliDevice) bus.devicesByKey.get("DALI.A" + address);
        }

        if (device == null) {
            device = new DaliDevice(bus, address, null);
            bus.registerDevice(device);
        }
        return device;
    }
}

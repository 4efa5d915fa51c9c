/*
 * Receives the result of one step of a network synchronization and, depending on the kind fixed at
 * construction, updates the network before passing the status to continueSynchronize. Kind 0
 * clears the cloud connector's in-flight flag first, kind 2 handles login outcomes, and kinds 1
 * and 3 pass straight through. Any other kind treats a JSON result with status 8 as a merge reply.
 * Its status string picks how much of the server's state replaces the local network, and the role
 * is then read from it.
 */
package app.model;

import model.Network2;

import app.cloud.network.ResultCallback;
import app.log.DeviceLog;

import veldenia.ambi.model.Domain;
import veldenia.ambi.util.UiUtils;

import java.io.File;

import org.json.JSONObject;

public final class NetworkEventHandler implements ResultCallback {
    public final Network2 network ;
    /**
     * Chooses the branch in onResult; values other than 0 to 3 select the merge handling.
     */
    public final int kind ;
    public NetworkEventHandler(Network2 network, int kind) {
        this.kind = kind ;
        this.network = network ;
    }

    @Override
    public void onResult(int status, Object result) {
        switch (kind) {
            case 0:
                network.domain.cloudConnector.requestInFlight = false ;
                network.continueSynchronize(status) ;
                return ;
            case 2:
                // Status 8 clears resyncPending; status 2 or 3 drops the stored login password.
                if (status == 8) {
                    network.resyncPending = false ;
                } else if (status == 2 || status == 3) {
                    network.loginPassword = null ;
                    if (network.resyncPending && !network.syncBlocks.isEmpty()) {
                        // Ends this sync as failed, which starts the pending one, and skips
                        // continueSynchronize for this result.
                        network.synchronizeFailed() ;
                        return ;
                    }
                }
                network.continueSynchronize(status) ;
                return ;
            case 1:
                network.continueSynchronize(status) ;
                return ;
            case 3:
                network.continueSynchronize(status) ;
                return ;
            default:
                if (status == 8) {
                    if (result instanceof JSONObject) {
                        // merge result: take over the server's revision, session or network data
                        JSONObject json = (JSONObject) result ;
                        // The old values are kept only for the log line at the end.
                        int oldRevision = network.revision ;
                        int oldGeneration = network.generation ;
                        KeyRole oldRole = network.role ;
                        int revision = json.optInt("revision") ;
                        // A missing "status" yields null here, which the switch below treats
                        // as an unrecognised status.
                        String mergeStatus = json.optString("status", null) ;
                        // Starts at 3 so CONFLICT, which assigns nothing, reaches the replacement
                        // branch; any unlisted string becomes -1 and is only logged. Example:
                        // "UPTODATE" gives 1, which stores just the revision.
                        int outcome = 3 ;
                        switch (mergeStatus == null ? "" : mergeStatus) {
                            case "MERGED":
                                outcome = 0 ;
                                break ;
                            case "UPTODATE":
                                outcome = 1 ;
                                break ;
                            case "FETCHED":
                                outcome = 2 ;
                                break ;
                            case "CONFLICT":
                                break ;
                            default:
                                outcome = -1 ;
                                break ;
                        }
                        switch (outcome) {
                            case 0: {
                                // session and keyID are taken together and only when session is
                                // present; the revision is stored in either case.
                                String session = json.optString("session", null) ;
                                if (session != null) {
                                    network.setSession(session) ;
                                    network.keyId = json.optInt("keyID") ;
                                }
                                network.revision = revision ;
                                break ;
                            }
                            case 1:
                                network.revision = revision ;
                                break ;
                            case 2:
                            // FETCHED and CONFLICT both replace local state with the server's
                            // network data. The pending export and the image cursor are reset.
                            case 3: {
                                JSONObject networkJson = json.optJSONObject("network") ;
                                network.restored = true ;
                                // Event 31 is sent before importPublic replaces the data.
                                network.dispatchToListeners(31, network) ;
                                network.importPublic(networkJson) ;
                                Domain domain = network.domain ;
                                domain.refresh() ;
                                network.exportDueTime = 0L ;
                                network.imageIndex = 0 ;
                                // After import the network is marked unchanged, and its local
                                // export is written to config.plist in the network directory
                                // unless the domain is closing.
                                network.changed = false ;
                                JSONObject config = network.exportLocal() ;
                                File file = new File(network.getDirectory(), "config.plist") ;
                                if (!domain.closing) UiUtils.writeJson(file, config) ;
                                // Event 2 ends the reload that event 31 began, whatever units it changed.
                                network.dispatchToListeners(2, network) ;
                                break ;
                            }
                            default:
                                DeviceLog.info(network + ": mergeNetwork unknown status=" + mergeStatus) ;
                                break ;
                        }
                        // Runs for every merge reply, even with an unknown status; a missing role
                        // is read as fromOrdinal(0).
                        network.role = KeyRole.fromOrdinal(json.optInt("role")) ;
                        // The logged new revision is the reply's value, even in branches that do
                        // not store it.
                        DeviceLog.info("MERGE network=" + network.name + "(" + network.id + ") revision=(" + oldRevision + "->" + revision
                                + ") generation=(" + oldGeneration + "->" + network.generation + ") role=(" + oldRole + "->" + network.role + ") status=" + mergeStatus) ;
                    }
                }
                // Reached for every status, including ones other than 8 and results that are not
                // JSON.
                network.continueSynchronize(status) ;
        }
    }
}

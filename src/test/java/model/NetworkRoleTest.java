package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.KeyRole;
import app.model.NetworkType;
import app.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;
import veldenia.ambi.model.Domain;

/**
 * Job 8: what a network lets its user do. Its own role comes from the stored network (older files
 * say only "manager"); the cloud account's access lists may raise it, per network or per site; a
 * network that is not loaded grants nothing, a demo network everything; a missing role is
 * refused with the password prompt instead of the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRoleTest extends AppRun {

    private Network2 network(String uuid, String id, JSONObject local) throws Exception {
        Domain domain = casa().domain;
        Network2 network = domain.importNetwork(new JSONObject().put("uuid", uuid).put("id", id));
        network.importLocal(local.put("uuid", uuid).put("id", id));
        return network;
    }

    @Test
    public void rolesComeFromTheNetworkOrTheAccountsAccessAndTheHigherWins() throws Exception {
        int loaded = 1;
        Network2 user = network("u-a", "n-a", new JSONObject().put("role", 1).put("status", loaded));
        Network2 manager = network("u-b", "n-b", new JSONObject().put("role", 2).put("status", loaded));
        Network2 oldAdmin = network("u-c", "n-c", new JSONObject().put("manager", true).put("status", loaded));
        Network2 oldUser = network("u-d", "n-d", new JSONObject().put("status", loaded));
        Network2 unknown = network("u-e", "n-e", new JSONObject().put("role", 9).put("status", loaded));
        Network2 notLoaded = network("u-f", "n-f", new JSONObject().put("role", 3));

        assertTrue(user.hasRole(KeyRole.RoleUser));
        assertFalse(user.hasRole(KeyRole.RoleManager));
        assertTrue(manager.hasRole(KeyRole.RoleManager));
        assertFalse(manager.hasRole(KeyRole.RoleAdmin));
        assertEquals(KeyRole.RoleAdmin, oldAdmin.role);
        assertTrue(oldAdmin.hasRole(KeyRole.RoleAdmin));
        assertEquals(KeyRole.RoleUser, oldUser.role);
        assertEquals(KeyRole.RoleDenied, unknown.role);
        assertFalse(unknown.hasRole(KeyRole.RoleUser));
        assertFalse(notLoaded.hasRole(KeyRole.RoleUser));
        notLoaded.setType(NetworkType.NetworkTypeDemo);
        assertTrue(notLoaded.hasRole(KeyRole.RoleAdmin));

        // The account (as the cloud sends it) makes n-a a manager's network and gives its site
        // s-1, which holds n-b, to an admin; a lower account role leaves a higher own role.
        UserAccount account = new UserAccount(casa().domain);
        account.loadFrom(new JSONObject()
                .put("session", "s")
                .put("networks", new JSONArray()
                        .put(new JSONObject().put("id", "n-a").put("uuid", "u-a").put("role", 2))
                        .put(new JSONObject().put("id", "n-c").put("uuid", "u-c").put("role", 1)))
                .put("sites", new JSONArray()
                        .put(new JSONObject().put("id", "s-1").put("role", 3)
                                .put("networks", new JSONArray().put(new JSONObject().put("id", "n-b").put("uuid", "u-b"))))));
        casa().domain.user = account;
        assertEquals(KeyRole.RoleManager, user.getSiteRole());
        assertTrue(user.hasRole(KeyRole.RoleManager));
        assertFalse(user.hasRole(KeyRole.RoleAdmin));
        assertEquals(KeyRole.RoleAdmin, manager.getSiteRole());
        assertTrue(manager.hasRole(KeyRole.RoleAdmin));
        assertTrue(oldAdmin.hasRole(KeyRole.RoleAdmin));
        assertEquals(KeyRole.RoleDenied, oldUser.getSiteRole());
        assertFalse(oldUser.hasRole(KeyRole.RoleManager));

        // Asking for a role: granted at once when held, refused (prompt, no answer) when not.
        List<Boolean> answers = new ArrayList<>();
        manager.requireRole(KeyRole.RoleAdmin, answers::add);
        idle();
        assertEquals(List.of(true), answers);
        answers.clear();
        oldUser.requireRole(KeyRole.RoleManager, answers::add);
        idle();
        assertTrue(answers.isEmpty());

        // Without an account, only the network's own role counts.
        casa().domain.user = null;
        assertFalse(user.hasRole(KeyRole.RoleManager));
        assertTrue(user.hasRole(KeyRole.RoleUser));
    }
}

/*
 * Handles one popup-menu item on a scene tile in SceneGridPage. It takes the tapped scene's
 * parent, clears its ids, copies the tapped scene's position and network into it, refreshes it and
 * assigns it to the user through the page.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.view.MenuItem;
import android.widget.PopupMenu;

import veldenia.ambi.ui.Casa;

public final class NetworkMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final SceneGridPage menuOwner;
    public final Scene target;

    public NetworkMenuClickListener(SceneGridPage sceneGridPage, Scene scene) {
        this.menuOwner = sceneGridPage;
        this.target = scene;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SceneGridPage sceneGridPage = this.menuOwner;
        sceneGridPage.getClass();
        // Other item ids do nothing, but the method still returns true, which consumes the click.
        if (menuItem.getItemId() == 2131297395) {
            Casa casa = (Casa) sceneGridPage.requireActivity();
            Scene scene = this.target;
            Scene parent = scene.getParent();
            int position = scene.position;
            Network2 network = scene.network;
            // The fields are set before onChanged and updateDefaultName, so the refresh and the
            // generated name see the cleared ids, revision 1 and the copied network.
            parent.sceneId = 0;
            parent.siteSceneId = 0;
            parent.position = position;
            parent.revision = 1;
            parent.network = network;
            parent.onChanged();
            parent.updateDefaultName(true);
            sceneGridPage.assignToUser(casa, parent);
        }
        return true;
    }
}

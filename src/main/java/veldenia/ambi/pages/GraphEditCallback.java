/*
 * Routes three kinds of callbacks from a circadian profile page back into that page's fields.
 * `accept` stores an edited graph in the selected profile, raises its revision and tells the
 * profile's owner, then always redraws. `onDismiss` clears the long-pressed view. `onItemsChanged`
 * turns a single pasted profile into a new profile of the page's scene and refreshes the list.
 */
package veldenia.ambi.pages;


import model.Network2;
import veldenia.ambi.ui.Casa;
import app.log.DeviceLog;
import app.model.CircadianProfile;
import app.model.ControlPointGraph;

import java.util.List;

public final class GraphEditCallback implements ItemsListener, OnDismissCallback, ResultCallback2 {
    public final CircadianProfilePage owner;

    public GraphEditCallback(CircadianProfilePage circadianProfilePage) {
        this.owner = circadianProfilePage;
    }

    @Override
    public void accept(ControlPointGraph controlPointGraph) {
        CircadianProfilePage circadianProfilePage = this.owner;
        DeviceLog.info("done graphediting " + controlPointGraph);
        // This is a reference test, so getting back the same graph object only redraws; the
        // revision is not raised.
        if (controlPointGraph != circadianProfilePage.selectedCurve) {
            circadianProfilePage.selectedCurve = controlPointGraph;
            CircadianProfile profile = circadianProfilePage.selectedProfile;
            profile.graph = controlPointGraph;
            // This is a pre-increment, so a revision of 1999 becomes 2000 and triggers
            // `bumpGeneration` before `notifyChanged`; the revision itself is not reset here.
            if (++profile.rev >= 2000) {
                profile.owner.bumpGeneration();
            }
            profile.owner.notifyChanged();
        }
        circadianProfilePage.updateGraph();
    }

    @Override
    public void onDismiss() {
        this.owner.longPressedView = null;
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        CircadianProfilePage circadianProfilePage = this.owner;
        // A single pasted profile is added as a new copy
        if (list != null && list.size() == 1 && (list.get(0) instanceof CircadianProfile)) {
            CircadianProfile circadianProfile = (CircadianProfile) list.get(0);
            CircadianProfile circadianProfile2 = new CircadianProfile(circadianProfile.owner);
            circadianProfile2.id = circadianProfile.id;
            circadianProfile2.rev = circadianProfile.rev;
            circadianProfile2.name = circadianProfile.name;
            ControlPointGraph controlPointGraph = circadianProfile.graph;
            // The new profile gets its own graph object, filled by `copyTo`, instead of holding
            // the pasted profile's graph.
            ControlPointGraph controlPointGraph2 = new ControlPointGraph();
            controlPointGraph.copyTo(controlPointGraph2);
            circadianProfile2.graph = controlPointGraph2;
            Network2 network = circadianProfilePage.profileScene;
            circadianProfile2.owner = network;
            // The id and revision copied above are replaced here, and the owner is set to the
            // page's scene, so the paste is added as a new entry at revision 1.
            circadianProfile2.id = 0;
            circadianProfile2.rev = 1;
            network.addCircadianProfile(circadianProfile2);
            circadianProfilePage.refreshProfiles();
        }
    }
}

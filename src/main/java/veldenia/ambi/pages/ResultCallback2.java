/*
 * Single-method callback that receives a ControlPointGraph.
 */
package veldenia.ambi.pages;

import app.model.ControlPointGraph;

public interface ResultCallback2 {
    void accept(ControlPointGraph graph);
}

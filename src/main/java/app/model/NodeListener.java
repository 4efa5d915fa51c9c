/*
 * Single-method callback that receives a Network2.
 */
package app.model;

import model.Network2;

public interface NodeListener {
    void onNodeChanged(Network2 network2);
}

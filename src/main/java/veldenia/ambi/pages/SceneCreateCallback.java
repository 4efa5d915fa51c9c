/*
 * Receives a created scene's duration and the hosting activity.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

public interface SceneCreateCallback {

    void onSceneCreated(int duration, Casa casa);
}

package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;

/**
 * This is an action run for a view event. It receives the hosting activity and the view that
 * triggered it.
 */
public interface ActionHandler {

    void handle(Casa activity, View source);
}

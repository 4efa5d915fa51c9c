package veldenia.ambi.core.view;

import android.content.Context;
import android.util.AttributeSet;

import veldenia.ambi.R;

/**
 * A scene tile with a round image, for the scene grid's round style.
 */
public class RoundSceneView extends SceneTileView {

    public RoundSceneView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.shell_scene_tile_round);
    }
}

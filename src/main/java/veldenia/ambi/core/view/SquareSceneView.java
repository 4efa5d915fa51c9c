package veldenia.ambi.core.view;

import android.content.Context;
import android.util.AttributeSet;

import veldenia.ambi.R;

/**
 * A scene tile with a square image over a filled, bordered shape, for the scene grid's square
 * style.
 */
public class SquareSceneView extends SceneTileView {

    public SquareSceneView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.shell_scene_tile_square);
    }
}

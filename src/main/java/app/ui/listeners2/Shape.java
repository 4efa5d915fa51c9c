package app.ui.listeners2;

/**
 * How scene icons are drawn for the vendor (DisplayUtils.getShape): round or square tiles. Pages
 * pick their SceneItemFactory by it.
 */
public enum Shape {
    ROUND,
    SQUARE
}

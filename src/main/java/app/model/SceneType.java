/*
 * Scene kinds; ALL caches values() once so callers can look a kind up by ordinal.
 */
package app.model;

public enum SceneType {
    SceneTypeRegular,
    SceneTypeAnimation,
    SceneTypeConditional ;

    public static final SceneType[] ALL = SceneType.values() ;
}

/*
 * Holds one scene step of a container: a scene, a duration and a level, plus the scene type and
 * SceneCondition it belongs to. loadScenes builds steps from JSON with only sceneId set and scene
 * left null. toJson writes the id of the attached scene, so a step with no scene is written with
 * id 0. The static helpers copy and export whole lists.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.DeviceLog;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneRef implements Displayable {
public SceneType sceneType ;
public SceneCondition container ;
    public final Casa casa ;
    public Scene scene ;
    public int sceneId ;
    public int duration ;
    public float level ;

    /**
     * Level starts at 1; sceneId, duration, type and container are set by the caller.
     */
    public SceneRef(Casa casa, Scene scene) {
        this.casa = casa ;
        this.scene = scene ;
        this.level = 1 ;
    }

    /**
     * Every element must be a SceneRef; the copies share the scene, casa and container objects.
     */
    public static ArrayList cloneAll(ArrayList list) {
        ArrayList result = new ArrayList() ;
        if (!list.isEmpty()) for (Object o : list) result.add(((SceneRef) o).copy()) ;
        return result ;
    }

    public static JSONArray toJsonArray(ArrayList list) {
        JSONArray json = new JSONArray() ;
        if (!list.isEmpty()) for (Object o : list) json.put(((SceneRef) o).toJson()) ;
        return json ;
    }

    /**
     * Does nothing when result is null. Otherwise it clears result and adds one step per JSON
     * object, skipping entries that are not objects. A missing level defaults to 1, and a missing
     * scene or duration to 0.
     */
    public static void loadScenes(Casa casa, ArrayList result, JSONArray json,SceneType sceneType, SceneCondition container) {
        if (result != null) {
            result.clear() ;
            if (json != null) {
                int count = json.length() ;
                if (count > 0) {
                    for (int i = 0 ; i < count ; ++i) {
                        JSONObject o = json.optJSONObject(i) ;
                        SceneRef ref = null ;
                        if (o != null) {
                            ref = new SceneRef(casa, null) ;
                            ref.sceneId = o.optInt("scene") ;
                            ref.duration = o.optInt("duration") ;
                            ref.level = (float) o.optDouble("level", 1) ;
                            ref.sceneType = sceneType ;
                            ref.container = container ;
                        }
                        if (ref != null) result.add(ref) ;
                    }
                }
            }
        }
    }

    public SceneRef copy() {
        SceneRef ref = new SceneRef(casa, this.scene) ;
        ref.sceneId = this.sceneId ;
        ref.duration = this.duration ;
        ref.level = this.level ;
        ref.sceneType = sceneType ;
        ref.container = container ;
        return ref ;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject() ;
        try {
            json.put("scene", scene != null ? scene.sceneId : 0) ;
            json.put("duration", duration) ;
            json.put("level", level) ;
        } catch (JSONException x) {
            DeviceLog.error(toString() + "export: " + x, x) ;
        }
        return json ;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true ;
        if (o == null || SceneRef.class != o.getClass()) return false ;
        SceneRef xo = (SceneRef) o ;
        // The scene is compared by identity and the level by exact float equality; sceneId and
        // casa are not compared.
        return scene == xo.scene && duration == xo.duration && level == xo.level && container == xo.container && sceneType == xo.sceneType ;
    }

    // - Displayable

    @Override
    public String name() {
        // Falls back to the localized scene label, as getIcon falls back to the default scene
        // icon, when no scene is attached.
        return scene != null ? scene.name : UiUtils.localized(casa, R.string.scene) ;
    }

    @Override
    public Bitmap getIcon() {
        return scene != null ? scene.getIcon() : BitmapFactory.decodeResource(casa.getResources(), R.drawable.ic_scene) ;
    }

    @Override
    public int getKind() {
        return 0 ;
    }

    @Override
    public String getTitle() {
        return null ;
    }

    @Override
    public String getNote() {
        return null ;
    }

    @Override
    public String toString() {
        // Ends with ": " so it can prefix a message, as in toJson's error log.
        return "SceneRef(id=" + (scene != null ? scene.sceneId : 0) + ", sid=" + (scene != null ? scene.siteSceneId : 0) + ", n=" + (scene != null ? scene.name : "") + ", d=" + duration + ", l=" + level + "): " ;
    }
}

/*
 * Describes one action as a numeric type plus a mode, an interval and an ordered list of scenes,
 * and serialises it to a binary stream. writeTo writes type minus 1 as the first byte, then only
 * the fields that code needs, so the byte layout depends on the type. The scenes list is guarded
 * by its own monitor in setScenes, firstSceneValue and writeTo, so it can be replaced from another
 * thread while it is being written.
 */
package app.model;

import app.log.BigEndianDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;


public final class Action
{
	public int interval;
	public final int type;
	public final ArrayList children;
	public final ArrayList scenes = new ArrayList();
	public int mode;

	public Action(int type) {
	  this.type = type;
	  children = new ArrayList();
	}

	public final void writeTo(BigEndianDataOutputStream stream) throws IOException {
	  int type = this.type;
	  stream.writeByte(type - 1);
	  // Codes with no case below, such as 0 for type 1 or 9 for type 10, write only the type byte.
	  switch(type - 1) {
	  case 15:
	  case 16:
	  case 5:
	  case 6:
	  case 7:
	  case 8:
	    ArrayList scenes;
	    synchronized(this.scenes) {
	      // Copies under the lock so the loop below sees a stable list even if setScenes runs
	      // meanwhile.
	      scenes = new ArrayList(this.scenes);
	    }
	    // The layout is a count byte, then one byte per scene id; for example, type 16 with scenes
	    // 3 and 4 writes 15, 2, 3, 4 and then the interval.
	    stream.writeByte(scenes.size());
	    for (Iterator iter = scenes.iterator(); iter.hasNext();) {
	      Scene scene = (Scene)iter.next();
	      stream.writeByte(scene.sceneId);
	    }
	    // checked against the raw type, not the written code
	    if ((type == 16) || (type == 17)) stream.writeVarInt(interval);
	    break;
	  // Reached for type 2, which is what withMode builds.
	  case 1:
	    stream.writeByte(mode);
	    break;
	  case 10:
	  case 11:
	  case 12:
	    stream.writeByte(firstSceneValue());
	    break;
	  case 13:
	  case 14:
	    int scene = firstSceneValue();
	    stream.writeByte(scene);
	    stream.writeVarInt(interval);
	    break;
	  // Type 18 writes two scene ids, using 0 for the second when fewer than two scenes exist.
	  case 17:
	    int second;
	    synchronized(this.scenes) {
	      scene = firstSceneValue();
	      if (this.scenes.size() > 1) second = ((Scene)this.scenes.get(1)).sceneId;
	      else second = 0;
	    }
	    stream.writeByte(scene);
	    stream.writeByte(second);
	  }
	}

	public final int firstSceneValue()
	{
	  synchronized(scenes) {
	    if (!scenes.isEmpty()) {
	      Scene scene = (Scene)scenes.get(0);
	      return scene.sceneId;
	    }
	    // An empty list gives 0 rather than failing.
	    return 0;
	  }
	}

	public final void setScenes(Collection scenes) {
	  synchronized(this.scenes) {
	    this.scenes.clear();
	    this.scenes.addAll(scenes);
	  }
	}

	public static Action ofScene(int type, Scene scene)
	{
	  Action action = new Action(type);
	  ArrayList scenes = new ArrayList();
	  scenes.add(scene);
	  action.setScenes(scenes);
	  return action;
	}

	public static Action ofScenes(int type, Collection scenes)
	{
	  Action action = new Action(type);
	  action.setScenes(scenes);
	  return action;
	}

	public static Action withMode(int mode)
	{
	  Action action = new Action(2);
	  action.mode = mode;
	  return action;
	}

	@Override
	public final String toString() {
	  StringBuilder b = new StringBuilder();

	  b.append("Action: type=");
	  String type = "null";
	  // Types outside 1 to 18 print as "null".
	  switch(this.type) {
	  case 1:
	    type = "ActionSetOff";
	    break;
	  case 2:
	    type = "ActionSetMode";
	    break;
	  case 3:
	    type = "ActionCycleBetweenModes";
	    break;
	  case 4:
	    type = "ActionCycleBetweenModesAndOff";
	    break;
	  case 5:
	    type = "ActionDimAndSave";
	    break;
	  case 6:
	    type = "ActionToggleScenes";
	    break;
	  case 7:
	    type = "ActionScenesOn";
	    break;
	  case 8:
	    type = "ActionScenesOff";
	    break;
	  case 9:
	    type = "ActionCycleBetweenScenes";
	    break;
	  case 10:
	    type = "ActionSwitchRestOff";
	    break;
	  case 11:
	    type = "ActionToggleSceneLocally";
	    break;
	  case 12:
	    type = "ActionSceneOnLocally";
	    break;
	  case 13:
	    type = "ActionSceneOffLocally";
	    break;
	  case 14:
	    type = "ActionSceneOnLocallyWithDuration";
	    break;
	  case 15:
	    type = "ActionSceneOffLocallyWithDuration";
	    break;
	  case 16:
	    type = "ActionScenesOnWithDuration";
	    break;
	  case 17:
	    type = "ActionScenesOffWithDuration";
	    break;
	  case 18:
	    type = "ActionSwitchScene";
	    break;
	  default:
	    break;
	  }

	  b.append(type).append(" mode=").append(mode);
	  b.append(" interval=").append(interval);
	  b.append(" scenes=").append(scenes);
	  b.append(" children=").append(children);
	  return ((StringBuilder)b).toString();
	}
}

/*
 * Builds a JSON touch record for one ad with an ad_id and an action_info list of groups, each
 * holding an id and its actions. A group stays open until its first valid touch (valid == 1)
 * closes it; before that it keeps at most three invalid touches. toString returns the whole
 * payload passed through TextEncoder.encode.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchTracer {
  private JSONObject payload = new JSONObject();
  private JSONArray actionList = new JSONArray();
  private JSONArray currentActions;

  public TouchTracer(String adId) {
    try {
      payload.put("ad_id", adId);
      payload.put("action_info", actionList);
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  public void recordTouch(int id, float downX, float downY, float upX, float upY, int type, int dir, int valid) {
    JSONObject action = new JSONObject();
    try {
      action.put("down_x", AdCacheUtils.formatFloat(downX));
      action.put("down_y", AdCacheUtils.formatFloat(downY));
      action.put("up_x", AdCacheUtils.formatFloat(upX));
      action.put("up_y", AdCacheUtils.formatFloat(upY));
      action.put("dir", dir);
      action.put("type", type);
      action.put("valid", valid);
    } catch (JSONException je) {
      je.printStackTrace();
    }
    appendAction(id, action);
  }

  private void appendAction(int id, JSONObject action) {
    // The new group goes into actionList at once, so later puts show up in the payload; the group
    // keeps its first touch's id.
    if (currentActions == null) {
      currentActions = new JSONArray();
      addActionGroup(id, currentActions);
    }
    try {
      int valid = action.getInt("valid");
      // For example, three invalid touches fill a group, a fourth invalid one is dropped, and a
      // valid one is still added and closes the group.
      if (valid == 1) {
        currentActions.put(action);
        currentActions = null;
      } else {
        if (currentActions.length() < 3) {
          currentActions.put(action);
        }
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  private void addActionGroup(int id, JSONArray actions) {
    JSONObject group = new JSONObject();
    try {
      group.put("id", id);
      group.put("actions", actions);
      actionList.put(group);
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  public String toString() {
    return TextEncoder.encode(payload.toString());
  }
}

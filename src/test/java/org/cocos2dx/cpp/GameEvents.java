/*
 * Recovers the JSON events from the bridge stub's log, in the order they were sent. Each line
 * under the bridge's tag is a doCallback(...) call, and stripping the call prefix and the closing
 * parenthesis leaves the event object.
 */
package org.cocos2dx.cpp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events that reached the game, from the engine bridge's log.
 */
final class GameEvents {
    private static final String CALL = "doCallback(";

    static List<JSONObject> received() {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Example: doCallback({"type":"x"}) loses its 11-character prefix and the final
            // parenthesis, leaving {"type":"x"}.
            events.add(JSON.parseObject(item.msg.substring(CALL.length(), item.msg.length() - 1)));
        }
        return events;
    }

    static List<String> types() {
        List<String> types = new ArrayList<>();
        for (JSONObject event : received()) {
            types.add(event.getString("type"));
        }
        return types;
    }
}

/*
 * Stand-in for the cocos2d-x engine's bridge into the game's script, which is not part of this
 * project. It writes each script it is given to the log under its own tag, so a run reads what the
 * game would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}

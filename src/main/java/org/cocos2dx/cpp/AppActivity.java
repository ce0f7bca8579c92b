/*
 * Starts CaptureTool and an SdkExecute billing plugin when the activity is created, and passes
 * every activity result to both. Each JSON event the plugin reports becomes a doCallback(...)
 * script call on the engine bridge.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvenor.SdkExecute;
import com.belvenor.base.NotifyGame;
import com.belvenor.base.inter.ISdkPlugin;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity: sets up CaptureTool and the billing plugin, and hands every event they
 * report to the game.
 */
public class AppActivity extends Activity {

    /**
     * Static, so each newly created activity replaces the plugin made by the one before;
     * getSdkPlugin returns null until the first onCreate has run.
     */
    private static ISdkPlugin sdkPlugin;

    /**
     * How the game reaches the billing plugin.
     */
    public static ISdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureTool.getInstance().init(this, this);
        sdkPlugin = new SdkExecute();
        sdkPlugin.init(this, new NotifyGame() {
            @Override
            public void callBack(String json) {
                doCallback(json);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CaptureTool.getInstance().activityResult(requestCode, resultCode, data);
        sdkPlugin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands one JSON event to the game's script.
     */
    public void doCallback(String json) {
        // The JSON is spliced in unquoted, so the script receives it as an object literal
        // argument, not as a string.
        Cocos2dxJavascriptJavaBridge.evalString("doCallback(" + json + ")");
    }
}

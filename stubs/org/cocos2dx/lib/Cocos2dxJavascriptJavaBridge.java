/*
 * Stand-in for the cocos2d-x engine's bridge between a game's script and Java
 * (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge), which Maven Central does not serve. There is no
 * script engine here: evalString keeps the script the app hands the game, in order, instead of
 * running it. The other way a game's script calls the app's Java (jsb.reflection in the engine);
 * here it tells the activity that runs games (Cocos2dxHelper.init) what a game would: ready once
 * the engine has started it (Cocos2dxRenderer), minimized or closed when the game asks to be (its
 * own buttons, which the stand-in does not draw: minimizeGame, closeGame).
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** What a game's script tells the activity that runs it. */
    public interface GameListener {
        void onGameReady();

        /** bgPath: the picture the room shows for the minimized game, or null. */
        void onGameMinimized(String bgPath);

        void onGameClosed();
    }

    private static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String value) {
        synchronized (evaluated) {
            evaluated.add(value);
        }
        return 1;
    }

    /** The script handed to the games so far. */
    public static List<String> evaluated() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }

    static void gameReady() {
        listener().onGameReady();
    }

    /** The game asks to be minimized (the stand-in has no picture of it). */
    public static void minimizeGame() {
        listener().onGameMinimized(null);
    }

    public static void closeGame() {
        listener().onGameClosed();
    }

    private static GameListener listener() {
        return (GameListener) Cocos2dxHelper.getActivity();
    }
}

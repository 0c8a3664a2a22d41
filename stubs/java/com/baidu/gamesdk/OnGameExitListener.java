package com.baidu.gamesdk;

/** Stand-in for the Baidu game SDK's exit listener (see BDGameSDK): called when the user confirms. */
public interface OnGameExitListener {
    void onGameExit();
}

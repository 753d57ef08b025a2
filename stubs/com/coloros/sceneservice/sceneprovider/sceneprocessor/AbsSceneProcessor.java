package com.coloros.sceneservice.sceneprovider.sceneprocessor;

/**
 * Stand-in for the scene service SDK's scene processor: the app's handler of one scene type. The
 * app registers none.
 */
public abstract class AbsSceneProcessor {
}

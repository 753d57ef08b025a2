package com.coloros.sceneservice.sceneprovider;

import com.coloros.sceneservice.sceneprovider.sceneprocessor.AbsSceneProcessor;

/**
 * Stand-in for the scene service SDK's factory of scene processors: by default there is none for
 * any scene type.
 */
public class SceneObjectFactory {
    public AbsSceneProcessor createSceneProcessor(int sceneType) {
        return null;
    }
}

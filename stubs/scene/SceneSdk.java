package scene;

import android.app.Application;

import com.coloros.sceneservice.sceneprovider.SceneObjectFactory;

/**
 * Stand-in for the scene service SDK's entry point: keeps the application and the app's factory of
 * scene processors, as the SDK would before the scene service calls in.
 */
public final class SceneSdk {
    private static Application application;
    private static SceneObjectFactory factory;

    private SceneSdk() {
    }

    public static void initialize(Application app, SceneObjectFactory objectFactory) {
        application = app;
        factory = objectFactory;
    }

    public static Application getApplication() {
        return application;
    }

    public static SceneObjectFactory getFactory() {
        return factory;
    }
}

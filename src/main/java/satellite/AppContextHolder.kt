package satellite

import android.app.Application
import android.content.Context

/**
 * Holds the application from SOSHelperApp.attachBaseContext on, for code that has no context of
 * its own. Its callers reach it under several names; each gives the same application.
 */
object AppContextHolder {
    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun get(): Context = app

    @JvmStatic
    fun a(): Context = app

    @JvmStatic
    fun context(): Context = app

    @JvmStatic
    fun getContext(): Context = app

    @JvmStatic
    fun getAppContext(): Context = app

    @JvmStatic
    fun getApplicationContext(): Context = app

    @JvmStatic
    fun getApplication(): Application = app

    val context: Context
        @JvmName("contextValue") get() = app

    val appContext: Context
        @JvmName("appContextValue") get() = app

    val applicationContext: Context
        @JvmName("applicationContextValue") get() = app

    val application: Application
        @JvmName("applicationValue") get() = app
}

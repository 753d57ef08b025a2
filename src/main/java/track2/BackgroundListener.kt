package track2

/** Told by AppLifeManager when the app's last started activity stops (the app goes to the background). */
interface BackgroundListener {
    fun onBackground()
}

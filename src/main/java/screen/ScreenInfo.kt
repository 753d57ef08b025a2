package screen

import android.app.Activity
import android.content.res.Configuration
import annotations.JsonFieldAlias

/** The screen an activity shows, as the preset events name it: its class name. */
fun Activity.getScreenName(): String = javaClass.name

/** The orientation of the activity's screen, as a property of the $app_start event. */
class ScreenOrientation(
    @JsonFieldAlias("\$screen_orientation")
    val orientation: String
)

fun Activity.getScreenOrientation(): ScreenOrientation = ScreenOrientation(
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
)

package navbar

import android.app.Activity

/**
 * Chooses between hide and show from the two providers; subclasses do the view work.
 */
internal abstract class BaseNavBarController(
    private val activity: Activity,
    private val enabledProvider: (() -> Boolean)?,
    private val heightProvider: (() -> Int?)?
) : NavBarStrategy {

    fun getActivity(): Activity = activity

    override fun updateNavBar() {
        // Hiding wins; otherwise the bar is shown only when a value is provided.
        val shouldHide = enabledProvider?.invoke() == true
        if (shouldHide) {
            hideNavBar()
            return
        }
        // The provided value is passed to showNavBar as the color; null leaves the bar as it is.
        val heightValue = heightProvider?.invoke()
        if (heightValue != null) {
            showNavBar(heightValue)
        }
    }
}

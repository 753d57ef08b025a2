/*
 * Common contract: apply the current state, show with a color, or hide.
 */
package navbar

interface NavBarStrategy {
    fun updateNavBar()

    fun showNavBar(color: Int)

    fun hideNavBar()
}

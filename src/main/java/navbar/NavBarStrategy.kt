package navbar

/**
 * Implementations are chosen by NavBarControllerFactory from device checks.
 */
internal interface NavBarStrategy {
    fun updateNavBar()

    fun showNavBar(color: Int)

    fun hideNavBar()
}

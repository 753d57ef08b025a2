/*
 * Combines guides: supported if any were given, shown if any one asks to show.
 */
package app.satellite

internal class SatelliteGuideChain(
    private val guides: List<GuideProvider>
) : GuideProvider {
    override fun isSupport(): Boolean = guides.isNotEmpty()
    override fun shouldShow(): Boolean = guides.any { it.shouldShow() }
}

/*
 * Contract for running one request and returning its response.
 */
package app.network

import track.net.TrackResponse

interface NetworkAdapter {

    fun execute(): TrackResponse?
}

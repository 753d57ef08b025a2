package app.network

import request.TrackResponse

interface NetworkAdapter {

    /**
     * Sends one request; the contract lets implementations return null.
     */
    fun execute(): TrackResponse?
}

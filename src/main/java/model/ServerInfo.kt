/*
 * Describes a server. Equality compares only the four constructor fields, which lets isSelected
 * match a server against the stored selection.
 */
package model

import app.ui.VpnController
import java.io.Serializable

/**
 * A VPN server: name (its number within the country, or "Smart Server"), ip, badge (the country
 * code, or "fast" for the Smart Server) and code (the country's name).
 */
data class ServerInfo(
    val name: String,
    val ip: String,
    val badge: String,
    val code: String = ""
) : Serializable {
    /**
     * Aliases: country is code, countryCode is badge and city is name.
     */
    val country get() = code
    val countryCode get() = badge
    val city get() = name

    /** The ping's average round trip in ms; null when the server did not answer. */
    var delayTime: Double? = null

    /**
     * delayTime is outside the data class equality, so a measured ping does not break this match.
     */
    fun isSelected() = this == VpnController.loadSelectedServer()
}

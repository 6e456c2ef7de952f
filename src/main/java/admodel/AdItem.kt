package admodel

/**
 * One candidate ad of a position from the remote ad config: unit id, priority (lower loads first)
 * and type ("inter" or "native").
 */
data class AdItem(val id: String, val priority: Int, val type: String)

/*
 * Base holder that a load fills in; subclasses read result by its type.
 */
package admodel

/**
 * A loaded ad of one config entry: result holds the library's ad object, timestamp when it loaded.
 */
open class AdResult(val item: AdItem) {
    var timestamp: Long = 0L
    var result: Any? = null
}

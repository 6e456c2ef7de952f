/*
 * Holds an optional value with an applink flag, and renders as "Applink(value)",
 * "Unclassified(value)", or the bare label when value is null.
 */
package applink

class ApplinkInfo(
    val value: String?,
    val applink: Boolean
) {
    override fun toString(): String {
        val text = if (applink) "Applink" else "Unclassified"
        return if (value != null) {
            "$text($value)"
        } else {
            text
        }
    }
}

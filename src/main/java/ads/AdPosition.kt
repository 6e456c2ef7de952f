/*
 * Five ad slots, each mapped to one AdBuffer cache list.
 */
package ads

enum class AdPosition {
    loading,
    home,
    connect,
    result,
    back,
}

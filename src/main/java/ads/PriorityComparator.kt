/*
 * Orders ad items by ascending priority number, so lower values load first.
 */
package ads

import admodel.AdItem

class PriorityComparator : Comparator<AdItem> {
    override fun compare(a: AdItem, b: AdItem): Int {
        return compareValues(a.priority, b.priority)
    }
}

package ixdafen.zone.app.krillapp.datapoint.graph

import ixdafen.zone.shared.krillapp.datapoint.Snapshot

/**
 * Checks whether two data point lists differ by comparing their earliest and
 * latest points and their sizes, instead of comparing every element.
 */
private fun areDataPointsDifferent(
    list1: List<Snapshot>,
    list2: List<Snapshot>
): Boolean {
    // Only the earliest point, the latest point and the count are compared. For example, two lists
    // of 5 points with the same first and last points count as equal even if a middle point
    // differs. Two empty lists are equal, and an empty list differs from a non-empty one.
    val earliest1 = list1.minByOrNull { it.timestamp }
    val earliest2 = list2.minByOrNull { it.timestamp }
    val latest1 = list1.maxByOrNull { it.timestamp }
    val latest2 = list2.maxByOrNull { it.timestamp }
    return (earliest1 != earliest2 || list1.size != list2.size || latest1 != latest2)
}

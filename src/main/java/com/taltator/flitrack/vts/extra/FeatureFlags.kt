/*
 * A process-wide mutable set that callers add feature ids to and check for membership.
 */
package com.taltator.flitrack.vts.extra

/** Ids of the features enabled for the account ("1449" shows the FUEL port). */
object FeatureFlags {
    val enabledFeatures = mutableSetOf<String>()
}

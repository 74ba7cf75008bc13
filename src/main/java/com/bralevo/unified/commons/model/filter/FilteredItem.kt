package com.bralevo.unified.commons.model.filter

/**
 * An entity that the content filter shows or hides by its [filter].
 */
interface FilteredItem {
    var filter: Filter?
}

package app.video

import com.lorvinia.pulse.Config
import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe
import org.lasque.tusdkpulse.core.seles.SelesParameters.FilterModel

/**
 * Returns the supplier's result, or false when no supplier is given.
 */
fun removeFilter(pipe: FilterPipe, index: Int, supplier: (() -> Boolean)? = null): Boolean {
    val filter = pipe.getFilter(index)
    pipe.deleteFilter(index)
    // The supplier runs after deletion, so it can create a new filter at the same index.
    val result = supplier?.let { it.invoke() } ?: false
    filter?.setEnable(false)
    return result
}

fun FilterPipe.getReshapeFilter(): Filter? {
    return FaceBeautyDefaults.filterModelDefaults[FilterModel.Reshape]?.let {
        getFilter(it)
    }
}

/**
 * Creates only when create is true and the slot is empty. Returns true when a filter is at index
 * after this call.
 */
fun getOrCreateFilter(pipe: FilterPipe, index: Int, filterName: String, update: ((Filter) -> Unit)? = null, create: Boolean = false, config: Config? = null): Boolean {
    var filter = pipe.getFilter(index)
    if (create && filter == null) {
        filter = Filter(pipe.context, filterName)
        config?.let {
            filter.setConfig(it)
        }
        val result = pipe.addFilter(index, filter)
        // If the add fails, the new filter is dropped and update is not run.
        if (result != true) {
            filter = null
        }
    }
    filter?.let {
        update?.invoke(it)
        return true
    }
    return false
}

fun FilterPipe.applyPlasticFace(update: ((Filter) -> Unit)?): Boolean? {
    // Returns null when no index is configured. It never creates a filter, so it returns false
    // when none exists.
    val index = FaceBeautyDefaults.filterModelDefaults[FilterModel.PlasticFace] ?: return null
    return getOrCreateFilter(this, index, "LorviniaFacePlastic", update, false)
}

fun FilterPipe.setReshapeEnabled(enabled: Boolean, update: ((Filter) -> Unit)?): Boolean? {
    val index = FaceBeautyDefaults.filterModelDefaults[FilterModel.Reshape] ?: return null
    return if (!enabled) {
        removeFilter(this, index)
        false
    } else {
        getOrCreateFilter(this, index, "LorviniaFaceReshape", update, true)
    }
}

/**
 * Deletes the filter at index, then runs supplier, which may put a new filter there. mask holds
 * the caller's default-argument bits and changes nothing.
 */
fun replaceFilter(pipe: FilterPipe, index: Int, supplier: (() -> Boolean)?, mask: Int): Boolean {
    return removeFilter(pipe, index, supplier)
}

/**
 * Deletes the filter at index and runs supplier to make it again with the current values.
 */
fun updateFilter(pipe: FilterPipe, index: Int, supplier: (() -> Boolean)?, mask: Int): Boolean {
    return removeFilter(pipe, index, supplier)
}

/**
 * Hands each of the tracked filters to update (a copy of the list, so update may remove them).
 */
fun removeFilters(pipe: FilterPipe, filters: List<Filter>, update: (Filter) -> Unit) {
    for (filter in ArrayList(filters)) {
        update(filter)
    }
}

/**
 * getOrCreateFilter without a config: true when a filter is at index after the call.
 */
fun insertFilter(pipe: FilterPipe, index: Int, filterName: String, update: ((Filter) -> Unit)?, create: Boolean, mask: Int): Boolean {
    return getOrCreateFilter(pipe, index, filterName, update, create)
}

/**
 * getOrCreateFilter for the face beauty filter, without a config.
 */
fun getOrCreateBeautyFilter(pipe: FilterPipe, index: Int, filterName: String, update: ((Filter) -> Unit)?, create: Boolean, mask: Int): Boolean {
    return getOrCreateFilter(pipe, index, filterName, update, create)
}

/**
 * getOrCreateFilter for a filter whose options are set by update, without a config.
 */
fun getOrCreateFilterWithOption(pipe: FilterPipe, index: Int, filterName: String, update: ((Filter) -> Unit)?, create: Boolean, mask: Int): Boolean {
    return getOrCreateFilter(pipe, index, filterName, update, create)
}

/**
 * The filter that needs the face marks (sticker, reshape or plastic face), the enabled one first;
 * null when the pipe has none of them.
 */
fun findMarkSenceFilter(pipe: FilterPipe): Filter? {
    val filters = listOf(FilterModel.StickerFace, FilterModel.Reshape, FilterModel.PlasticFace).mapNotNull { model ->
        FaceBeautyDefaults.filterModelDefaults[model]?.let { pipe.getFilter(it) }
    }
    return filters.firstOrNull { it.isEnable } ?: filters.firstOrNull()
}

/*
 * Swaps a new result list into the fragment's shared list, refreshes the adapter, and shows one of
 * two layouts depending on whether the list is empty.
 */
package app.search

import android.view.View
import app.gallery.model.SearchResultItem

class SearchResultsUpdater(
    private val fragment: SearchResultFragment,
    private val adapter: SearchResultAdapter
) : (List<SearchResultItem>) -> Unit {
    override fun invoke(items: List<SearchResultItem>) {
        // The list is replaced in place before the adapter is notified.
        fragment.resultItems.clear()
        fragment.resultItems.addAll(items)
        adapter.notifyDataSetChanged()
        // hasResult is true when the list is empty, so zero items show noResultLayout and hide
        // hasResultLayout.
        val hasResult = items.isEmpty()
        fragment.noResultLayout.visibility = if (hasResult) View.VISIBLE else View.GONE
        fragment.hasResultLayout.visibility = if (hasResult) View.GONE else View.VISIBLE
    }
}

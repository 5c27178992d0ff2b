/*
 * Hosts a search box above a container. On first creation it adds a TimeLocationFragment to its
 * child manager. A search action either adds a SearchResultFragment to the parent manager or
 * passes the new query to the one already shown. hasSearchResult and searchResultFragment are
 * shared state: lifecycle callbacks registered in onAttach and removed in onDestroy set them when
 * the result fragment resumes and clear them when it is destroyed. The flag is kept across
 * recreation in the saved state. The keyboard is shown once the view is posted, and hidden on
 * pause, on back and when a TimeFragment resumes.
 */
package app.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.gallery.time.TimeFragment
import app.gallery.time.TimeLocationFragment
import com.fenvaro.photos.gallery.common.lib.R

class SearchFragment : Fragment(), View.OnClickListener {
    lateinit var searchEdit: EditText
    lateinit var clearButton: ImageButton
    /**
     * Set when a result fragment is added, or found again after recreation; the destroy callback
     * resets it to null.
     */
    var searchResultFragment: SearchResultFragment? = null
    /**
     * Decides whether a search adds a new result fragment or reuses the current one. It becomes
     * true when the result fragment resumes or is restored from saved state.
     */
    var hasSearchResult = false
    var fullScreen = false

    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The clear button shows only while the field holds text; typing "a" shows it, and
            // deleting back to empty hides it.
            clearButton.visibility = if (s != null && s.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    val editorActionListener: TextView.OnEditorActionListener =
        object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search action is always consumed, even with empty text, while any other
                // action returns false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v != null && v.text.isNotEmpty()) {
                        hideKeyboard()
                        // Emptiness is checked before trimming, so input made only of spaces is
                        // passed on as an empty query.
                        val query = v.text.toString().trim()
                        if (!hasSearchResult) {
                            val resultFragment = SearchResultFragment()
                            // The result fragment receives this fragment's own arguments bundle,
                            // the same one TimeLocationFragment gets.
                            resultFragment.arguments = arguments
                            resultFragment.updateSearchText(query)
                            searchResultFragment = resultFragment
                            // The result goes into the parent manager with a back stack entry, so
                            // back removes it. hasSearchResult turns true only when the lifecycle
                            // callback sees it resume.
                            val transaction = parentFragmentManager.beginTransaction()
                            transaction.add(
                                R.id.search_container,
                                resultFragment,
                                SearchResultFragment::class.simpleName
                            )
                            transaction.addToBackStack(null)
                            transaction.commit()
                        } else {
                            searchResultFragment?.updateSearchText(query)
                        }
                    }
                    return true
                }
                return false
            }
        }

    val fragmentLifecycleCallbacks: FragmentManager.FragmentLifecycleCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            // Fires for fragments in both registered managers; only a SearchResultFragment changes
            // the search state.
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is SearchResultFragment) {
                    hasSearchResult = false
                    searchResultFragment = null
                }
            }

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (f is TimeFragment) {
                    hideKeyboard()
                } else if (f is SearchResultFragment) {
                    hasSearchResult = true
                }
            }
        }


    /**
     * The same callbacks go on two managers, and onDestroy unregisters both, so keep the two lists
     * matched.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            // Passing false reports only fragments held directly by the activity's manager, not
            // nested ones; the child manager below is registered the same way.
            fragmentManager?.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        }
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
    }

    fun hideKeyboard() {
        val context = context
        if (context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        }
    }

    fun showKeyboard() {
        // Focus is requested first because the soft input is shown for the focused view.
        searchEdit.requestFocus()
        val context = activity
        if (context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            fullScreen = bundle.getBoolean("key-full-screen", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        // An empty listener makes the root consume taps, so they do not reach views beneath this
        // fragment.
        view.setOnClickListener { }
        searchEdit = view.findViewById(R.id.edt_search)
        clearButton = view.findViewById(R.id.btn_clear_search)
        clearButton.setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
        // Fits system windows unless key-full-screen was true in the arguments.
        view.setFitsSystemWindows(!fullScreen)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only a fresh start adds TimeLocationFragment, because after recreation the fragment
        // manager restores it by itself.
        if (savedInstanceState == null) {
            val finalFragment = TimeLocationFragment()
            finalFragment.arguments = arguments
            finalFragment.showMoreButtons = false
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(
                R.id.search_container,
                finalFragment,
                TimeLocationFragment::class.simpleName
            )
            transaction.addToBackStack(null)
            transaction.commit()
        } else {
            // After recreation, pick up the result fragment that is still attached
            hasSearchResult = savedInstanceState.getBoolean("key-search-show-result", false)
            if (hasSearchResult) {
                // Searches the parent manager, where the result fragment was added; if several
                // match, the last one found is kept.
                for (fragment in parentFragmentManager.fragments) {
                    if (fragment is SearchResultFragment) {
                        searchResultFragment = fragment
                    }
                }
            }
        }


        searchEdit.addTextChangedListener(textWatcher)
        searchEdit.setOnEditorActionListener(editorActionListener)
        searchEdit.isFocusable = true
        // Posted so that the keyboard is requested after the view is attached to a window.
        searchEdit.post(Runnable { this.showKeyboard() })
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btn_back) {
            hideKeyboard()
            searchEdit.text.clear()
            searchEdit.clearFocus()
            activity?.onBackPressed()
        } else if (id == R.id.btn_clear_search) {
            if (hasSearchResult) {
                // popBackStack is called only while a result is showing.
                parentFragmentManager.popBackStack()
            }
            searchEdit.text.clear()
            // Refocuses the field and reopens the keyboard for the next query.
            showKeyboard()
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        val activity = activity
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            // Removes the callbacks from the same two managers they were added to in onAttach.
            fragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        }
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onViewCreated reads this flag to find the result fragment again after recreation.
        outState.putBoolean("key-search-show-result", hasSearchResult)
    }

    companion object Factory {
        /**
         * The arguments pass through unchanged: key-full-screen sets the window mode, and both
         * child fragments receive the same bundle.
         */
        fun newInstance(args: Bundle?): SearchFragment {
            val fragment = SearchFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

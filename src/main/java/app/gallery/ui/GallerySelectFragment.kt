/*
 * Runs multi-selection for a media grid: it shows a bottom action bar while in select mode and
 * turns its share, favorite, delete, copy, move and private-encrypt actions into view-model calls
 * or system write and delete requests. Flows that must wait on another screen copy the selection
 * into selectedItems2 first and resume in onActivityResult by request code. A fallback PIN page is
 * used when no private password exists. One progress LiveData drives a shared ProgressDialog2, and
 * select mode ends when progress reports done. onViewReady must run before postSelectModeEvent or
 * notifySelectionChanged, because both use the lateinit bottom bar.
 */
package app.gallery.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.detail.DetailActivity
import app.dialog2.ProgressDialog2
import app.gallery.callback.LoadStateListener
import app.gallery.callback.MediaFragmentCallback
import app.gallery.callback.MediaListDiffCallback
import app.gallery.callback.checkListsNotNull
import app.gallery.media.BaseMediaFragment
import app.gallery.proxy.CGalleryCallbackProxy
import app.gallery.ui3.RenameDialogHelper
import app.gallery.viewmodel.GalleryViewModel
import app.gallery.viewmodel.add2Favorite
import app.gallery.viewmodel.addMediaClickTimes
import app.gallery.viewmodel.confirmMoveMediaToPrivate
import app.pinyin.StoragePaths
import app.privacy.ui.PrivateMoveDialog
import app.security.SecurePreferences
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.createPopupContext
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.forEachFragment
import app.ui.gallery.moveToTrash
import app.ui.gallery.requestWriteAccess
import app.ui.gallery.shareMediaItems
import app.ui.host.PageController
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.pinview.fragment.PinViewFragment
import dialog.SimpleDialogCallback
import progress.ProgressData
import share.ShareLauncher

abstract class GallerySelectFragment : BaseMediaFragment(){

    /**
     * Read by isPickerMode and the progress observer, which ignores all progress while this is
     * false.
     */
    var inSelectMode = false
        private set
    /**
     * Adapter position of the last clicked item; stays -1 until the first click and is restored
     * from saved state.
     */
    private var sharePosition = -1
    private var showZoom = false
    private var showPinFragment = false
    /**
     * Stays DefaultMediaCallback unless onAttach finds a host implementing MediaFragmentCallback.
     */
    private var mediaCallback: MediaFragmentCallback = DefaultMediaCallback()
    /**
     * Passed to the delete confirmation dialog; read from arguments in onCreate.
     */
    var showRecyclerCheck: Boolean = false
    var showCollageButton: Boolean = true

    class DefaultMediaCallback : MediaFragmentCallback {
        override fun getActivityClass(): Class<out DetailActivity> {
            return GalleryDetailActivity::class.java
        }
        override fun isPrivateEnabled(): Boolean = true
    }

    protected lateinit var mSelectBottomControlBar: SelectBottomControlBar
    protected lateinit var mProgressDialog: ProgressDialog2
    private var pickedAlbum: AlbumItem? = null

    private var selectedView: View? = null
    protected val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Snapshot of the selection taken before an operation that may finish later, so result
     * handlers act on the items that were chosen even after selectedItems changes.
     */
    protected val selectedItems2 = mutableListOf<MediaItem>()

    // 1. 特化回调
    private val selectBottomCallback = object : LoadStateListener {
        override fun onAttach() {}
        override fun onLoadStart() {}
        override fun onLoadFinish() {
            // Shares only when CGalleryCallbackProxy.getGenerated() is non-null, collecting each
            // item's queryUri and skipping nulls; select mode is exited in every case.
            activity?.let { act ->
                CGalleryCallbackProxy.getGenerated()?.let {
                    val uriList = mutableListOf<Uri>()
                    selectedItems.forEach { mediaItem ->
                        mediaItem.queryUri?.let { uri -> uriList.add(uri) }
                    }
                    ShareLauncher.launch(act, uriList, "poster", 101, false)
                }
            }
            exitSelectMode()
        }
        override fun onShareClick(){
            // Uses thumbnail URIs; without a context the list stays empty but is still handed to
            // shareMediaItems.
            val uriList = arrayListOf<Uri>()
            context?.let { ctx ->
                selectedItems.forEach { mediaItem ->
                    mediaItem.getThumbUri(ctx)?.let { uriList.add(it) }
                }
            }
            shareMediaItems(this@GallerySelectFragment, uriList)
        }
        override fun onFavoriteClick(isFav: Boolean){
            // The title is set before the call so the dialog opened by the progress observer shows
            // the favorites label.
            mProgressDialog.setTitleText(R.string.simple_gallery_favorites)
            viewModel.add2Favorite(selectedItems, isFav, viewModel.progressListener)
        }
        override fun onDeleteClick() {
            context?.let { ctx ->
                RenameDialogHelper.confirmDelete(ctx, showRecyclerCheck) {
                    deleteItems(it)
                }
            }
        }
        
        override fun onShow(){}
        override fun onHide() {}

        override fun onMoreClick(anchorView: View) {
            activity?.let { act ->
                val popup = PopupMenu(createPopupContext(act), anchorView)
                // With private disabled, the menu without the move-to-private entry is inflated.
                val menuRes = if (mediaCallback.isPrivateEnabled()) R.menu.menu_select_bottom_more else R.menu.menu_select_bottom_more_no_private
                popup.inflate(menuRes)
                popup.setOnMenuItemClickListener(menuItemListener)
                popup.show()
            }
        }
        override fun onCollapse() {}
    }

    /**
     * result comes from the delete confirmation: true moves items to trash, false deletes them
     * permanently. Under scoped storage a permanent delete goes through a system request whose OK
     * result (request code 2) calls dropMedia on this same snapshot; otherwise the view model
     * works directly and reports through the progress dialog.
     */
    protected fun deleteItems(result: Boolean) {
        selectedItems2.clear()
        selectedItems2.addAll(selectedItems)
        if (StoragePaths.isScopedStorage){
            if (result){
                moveToTrash(this, selectedItems2)
            }else{
                deleteMediaItems(this, selectedItems2, REQUEST_CODE_DELETE_2)
            }
        }else{
            mProgressDialog.setTitleText(R.string.fenvaro_waiting_deleting)
            if (result){
                viewModel.moveMediaToTrash(selectedItems2)
            }else{
                viewModel.dropMedia(selectedItems2)
            }
        }
    }

    /**
     * The "more" menu of the bottom bar: add to album opens the album picker with request code
     * 16, move with 9; the private move asks first and needs a context. Always returns false.
     */
    private val menuItemListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        when (menuItem?.itemId) {
            R.id.action_add2album -> launchAlbumPicker(16)
            R.id.action_move2Album -> launchAlbumPicker(9)
            R.id.action_add2private -> context?.let { ctx ->
                val moveDialog = PrivateMoveDialog(ctx)
                moveDialog.listener = SimpleDialogCallback(PrivateEncryptAction())
                moveDialog.show()
            }
        }
        false
    }

    // 2. 监听器实现
    private val mediaOperationListener = object : MediaListDiffCallback {
        override fun onItemSelected(item: MediaItem) {
        }

        override fun onItemsChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {
            // Scoped storage: a success toast appears only when oldList has as many items as the
            // snapshot, e.g. 4 moved of 4 selected; select mode is not exited here.
            oldList.checkListsNotNull(newList)

            if (StoragePaths.isScopedStorage) {
                if (oldList.size == selectedItems2.size && context != null){
                    Toast.makeText(context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                }
                if (mProgressDialog.isShowing){
                    mProgressDialog.dismiss()
                }
            }else{
                // Without scoped storage, the move finishes in place: select mode ends and the
                // view model swaps oldList for newList.
                exitSelectMode()
                viewModel.removeAndAddItems(oldList, newList)
            }
        }

        // Reached after moveToPrivate. Under scoped storage, the system delete request's OK result
        // (request code 5) calls confirmMoveMediaToPrivate on this snapshot; otherwise the items
        // are dropped from the memory cache at once.
        override fun onItemsAdded(mediaList: List<MediaItem>) {
            selectedItems2.clear()
            selectedItems2.addAll(mediaList)
            if (StoragePaths.isScopedStorage) {
                deleteMediaItems(this@GallerySelectFragment, selectedItems2, REQUEST_CODE_PRIVATE_ENCRYPT_5)
            }else{
                viewModel.removeFromMemoryCache(selectedItems2)
                exitSelectMode()
            }
        }

        override fun onItemsRemoved(mediaList: List<MediaItem>) {
        }
    }

    // 3. PIN 码特化回调
    internal val pinCallback = object : PageController {
        // Reports no visible page and no fragment; only show() does work, by starting the
        // encryption after the PIN page hands control back.
        override fun isVisible(): Boolean {
            return false
        }

        override fun getFragment(): Fragment? {
            return null
        }

        override fun show() {
            // Cleared so a later recreation does not rewire a PIN page that has already finished.
            showPinFragment = false

            // 开始加密
            mProgressDialog.setTitleText(R.string.cgallery_private_encrypting)
            viewModel.moveToPrivate(selectedItems, mediaOperationListener)
        }

        override fun hide() {
        }

    }

    /**
     * Runs when the private-move dialog is confirmed. If a private password is stored, encryption
     * starts at once; otherwise a PinViewFragment is added with pinCallback, and showPinFragment
     * is set so the link can be restored after recreation. Nothing happens if the activity is not
     * an AppCompatActivity.
     */
    inner class PrivateEncryptAction : () -> Unit {
        override fun invoke() {
            activity?.let { act ->
                if (SecurePreferences.FACTORY.getInstance(act.applicationContext).getPrivatePassword() != null){
                    mProgressDialog.setTitleText(R.string.cgallery_private_encrypting)
                    viewModel.moveToPrivate(selectedItems, mediaOperationListener)
                }else{
                    if (act !is AppCompatActivity) return
                    showPinFragment = true
                    val pinFragment = PinViewFragment.newInstance()
                    pinFragment.pageController = pinCallback
                    act.addFragmentWithDefaults(pinFragment, R.id.child_fragment_container, PinViewFragment::class.simpleName)
                }
            }
        }

    }

    /**
     * type becomes the request code, so 16 lands in the copy branch and 9 in the move branch of
     * onActivityResult. Flags are written into this fragment's arguments when present, else into a
     * new bundle. DIR_MOVIE_KEY is true only if no selected item is an ImageItem: three videos
     * give true, one image plus two videos give false.
     */
    fun launchAlbumPicker(type: Int) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        val hasImage = selectedItems.any { it is ImageItem }
        val bundle = arguments ?: Bundle()
        bundle.putBoolean(DIR_MOVIE_KEY, !hasImage)
        bundle.putBoolean(SELECT_ALBUM_KEY, true)
        bundle.remove(ALBUM_NAME_KEY)
        intent.putExtras(bundle)
        startActivityForResult(intent, type, null)
    }

    open fun getBottomBarCallback(): LoadStateListener = selectBottomCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity takes precedence over the fragment itself when both implement
        // MediaFragmentCallback.
        val candidate = (activity as? MediaFragmentCallback) ?: (this as? MediaFragmentCallback)
        candidate?.let { host ->
            mediaCallback = host
        }
    }


    override fun isPickerMode() = inSelectMode
    override fun hasScrollBar() = true
    override fun isPickerFragment() = showZoom

    /**
     * Select mode and the zoom flag always change together, so isPickerFragment mirrors
     * isPickerMode after this call.
     */
    override fun postSelectModeEvent(inMode: Boolean) {
        super.postSelectModeEvent(inMode)
        inSelectMode = inMode
        showZoom = inMode
        val visibility = if (inMode) View.VISIBLE else View.GONE
        mSelectBottomControlBar.visibility = visibility
    }

    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
         mSelectBottomControlBar.updateButtonStates(selectedItems)
    }

    override fun onItemClicked(view: View, position: Int) {
        sharePosition = position
        selectedView = view

        activity?.let { act ->
            val item = adapter.getItem(sharePosition)

            if (item is MediaItem) {

                // Glide loads are paused before the detail screen opens.
                Glide.with(this).pauseRequestsRecursive()

                val intent = Intent(act, mediaCallback.getActivityClass())
                saveDetailItems(item)
                saveDetailPosition(sharePosition)
                val fromFragmentName = this@GallerySelectFragment::class.simpleName
                val bundle = arguments ?: Bundle()
                bundle.putParcelable(ITEMS_KEY, item)
                bundle.putString(FROM_FRAGMENT_KEY, fromFragmentName)
                intent.putExtras(bundle)
                // The shared-element name is the media id as a string, so the detail screen must
                // tag its view with the same id for the transition to match.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    act,
                    Pair(view, item.mediaId.toString())
                )
                startActivityForResult(intent, REQUEST_CODE_DETAIL_1, options.toBundle())
                viewModel.addMediaClickTimes(item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the selection and select mode untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 移动
                REQUEST_CODE_SELECT_8 -> {
                    // Second step of a scoped-storage move: pickedAlbum and the snapshot were
                    // stored by the request code 9 branch before write access was requested.
                    val moveToTarget = pickedAlbum
                    if (moveToTarget != null){
                        viewModel.move2Album(moveToTarget, selectedItems2, mediaOperationListener)
                        exitSelectMode()
                    }
                }
                // 复制
                REQUEST_CODE_COPY_16 -> {
                    // Copy uses the live selection rather than the snapshot; nothing happens if no
                    // album comes back.
                    data?.getParcelableExtra<AlbumItem?>(KEY_RESULT_PICK_ALBUM)?.let { target ->
                        mProgressDialog.setTitleText(R.string.fenvaro_waiting_copying)
                        viewModel.copyToAlbum(target, selectedItems)
                    }
                }
                // 加密
                REQUEST_CODE_PRIVATE_ENCRYPT_5 -> {
                    viewModel.confirmMoveMediaToPrivate(selectedItems2)
                    exitSelectMode()
                }
                // 删除
                REQUEST_CODE_DELETE_2 -> {
                    viewModel.dropMedia(selectedItems2)
                    exitSelectMode()
                }
                REQUEST_CODE_DELETE_4 -> {
                    if (StoragePaths.isScopedStorage) {
                        viewModel.markMediaTrashed(selectedItems2)
                    }
                    exitSelectMode()
                }
                REQUEST_CODE_MOVE_9 -> {
                    // The album is kept in pickedAlbum because, under scoped storage, the actual
                    // move waits for the write-access result under request code 8.
                    data?.getParcelableExtra<AlbumItem?>(KEY_RESULT_PICK_ALBUM)
                        ?.let { targetAlbum ->
                            pickedAlbum = targetAlbum
                            mProgressDialog.setTitleText(R.string.fenvaro_waiting_moving)
                            selectedItems2.clear()
                            selectedItems2.addAll(selectedItems)
                            if (StoragePaths.isScopedStorage) {
                                requestWriteAccess(this, selectedItems2, REQUEST_CODE_SELECT_8)
                            } else {
                                viewModel.move2Album(targetAlbum, selectedItems2, mediaOperationListener)
                            }

                        }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both flags keep their field defaults: false and true.
        arguments?.let {
            showRecyclerCheck = it.getBoolean(KEY_RECYCLER_CHECK, false)
            showCollageButton = it.getBoolean(KEY_COLLAGE_BTN, true) // 默认显示
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (javaClass.simpleName).let {
            outState.putBoolean(it + KEY_IN_SELECT_MODE, inSelectMode)
            outState.putBoolean(it + KEY_SHOW_ZOOM, showZoom)
            outState.putInt(it + KEY_SHARE_POSITION, sharePosition)
            outState.putBoolean(it + KEY_SHOW_PIN_PAGE, showPinFragment)
        }
        // LiveData redelivers its latest value to new observers, so this replaces the last
        // progress with ProgressData(0) before the view is recreated.
        viewModel.progressLiveData.value = ProgressData(0)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        (javaClass.simpleName).let {
            inSelectMode = savedInstanceState.getBoolean(it + KEY_IN_SELECT_MODE, false)
            showZoom = savedInstanceState.getBoolean(it + KEY_SHOW_ZOOM, false)
            // Bundle.getInt with no default gives 0 when the key is missing, not -1.
            sharePosition = savedInstanceState.getInt(it + KEY_SHARE_POSITION)
            showPinFragment = savedInstanceState.getBoolean(it + KEY_SHOW_PIN_PAGE)
        }
    }

    override fun onViewReady(view: View) {
        mProgressDialog = ProgressDialog2(view.context)
        // After recreation, an existing PinViewFragment in the activity is linked to this
        // fragment's pinCallback again.
        if (showPinFragment) {
            activity?.let { act ->
                val fm = act.supportFragmentManager
                fm.forEachFragment { childFragment ->
                    if (childFragment is PinViewFragment) {
                        childFragment.pageController = pinCallback
                    }
                }
            }
        }
        mSelectBottomControlBar = view.findViewById(R.id.bottom_select_control_bar)
        mSelectBottomControlBar.mCollageAdIcon.visibility = View.GONE
        mSelectBottomControlBar.mCallback = getBottomBarCallback()
        mSelectBottomControlBar.showCollage = showCollageButton

        // Restores the bar after recreation; it stays hidden otherwise until postSelectModeEvent
        // runs.
        if (inSelectMode) {
            mSelectBottomControlBar.visibility = View.VISIBLE
            mSelectBottomControlBar.updateButtonStates(selectedItems)
        }

        // 观察操作进度
        viewModel.progressLiveData.observe(viewLifecycleOwner){
            // isTotal starts a run: the dialog gets the maximum, e.g. total 5 shows "0 / 5".
            // isDone ends select mode and closes the dialog. Other values only update a dialog
            // already showing, e.g. progress 3 of 5 shows "3 / 5".
            if (!inSelectMode || it == null) return@observe
            when {
                it.isTotal -> {
                    mProgressDialog.setMaxProgress(it.total)
                    mProgressDialog.setProgressValue(0)
                    mProgressDialog.setCountText("0 / ${it.total}")
                    mProgressDialog.show()
                }

                it.isDone() -> {
                    exitSelectMode()
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                }

                mProgressDialog.isShowing -> {
                    mProgressDialog.setProgressValue(it.progress)
                    mProgressDialog.setCountText("${it.progress} / ${it.total}")
                }
            }
        }
    }

    companion object{
        const val DIR_MOVIE_KEY = "supportMoviesDir"
        const val SELECT_ALBUM_KEY = "key-select-album"
        const val ALBUM_NAME_KEY = "key-album-name"
        const val KEY_SHOW_ZOOM = "key-show-zoom"
        const val KEY_SHOW_PIN_PAGE = "key-show-set-pin-fragment"
        const val KEY_IN_SELECT_MODE = "key-in-select-mode"
        const val KEY_SHARE_POSITION = "key-share-position"
        const val KEY_RECYCLER_CHECK = "key-show-recycler_check"
        const val KEY_COLLAGE_BTN = "key-show-collage-btn"
        const val ITEMS_KEY = "args-items"
        const val FROM_FRAGMENT_KEY = "args-from-fragment"
        const val KEY_RESULT_PICK_ALBUM = "key-result-pick-album"
        /**
         * Request codes are matched by the when branches in onActivityResult; 16 and 9 are also
         * passed as literals by the more-menu handler.
         */
        const val REQUEST_CODE_DETAIL_1 = 1
        const val REQUEST_CODE_DELETE_2 = 2
        const val REQUEST_CODE_DELETE_4 = 4
        const val REQUEST_CODE_PRIVATE_ENCRYPT_5 = 5
        const val REQUEST_CODE_SELECT_8 = 8
        const val REQUEST_CODE_MOVE_9 = 9
        private const val REQUEST_CODE_COPY_16 = 16
    }
}

package launcher

/**
 * Base of the gallery's one-shot helpers that PermissionHelper calls once storage may be read
 * (PrivateAlbumRestorer).
 */
open class PickerLauncher

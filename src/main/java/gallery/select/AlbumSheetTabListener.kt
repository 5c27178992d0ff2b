package gallery.select

/** The time-slot picker's media-type tabs: the chosen type reloads its grid. */
class AlbumSheetTabListener(fragment: SelectWithTimeFragment) : MediaTypeTabListener({
    fragment.mediaType = it
    fragment.applyAlbumToSelectList()
})

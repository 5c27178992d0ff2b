package sort

/**
 * The album sort the user picked. sortType: 1 name (pinyin), 2 size, 3 date, 4 name length;
 * sortOrder 2 reverses the result. The defaults are those of the stored album-sort preferences.
 */
class SortManager(
    var sortType: Int = 3,
    var sortOrder: Int = 2
)

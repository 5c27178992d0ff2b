package promotion

/**
 * One app of the gift list, the apps that the maker promotes.
 */
class GiftItem(val packageName: String)

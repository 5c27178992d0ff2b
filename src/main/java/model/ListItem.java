package model;

/**
 * An item that the sticker pages list and report when it is tapped.
 */
public interface ListItem {
}

package app.ui.support;

/**
 * A marker: it declares no members. LegacyMarkerInterface is its deprecated alias.
 */
public interface MarkerInterface {

}

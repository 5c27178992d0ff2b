/*
 * Deprecated empty interface that only extends MarkerInterface.
 */
package app.ui.support;

@Deprecated
public interface LegacyMarkerInterface extends MarkerInterface {

}

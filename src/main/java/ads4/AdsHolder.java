/*
 * Final class with no members, so it holds no state or behaviour.
 */
package ads4;

public final class AdsHolder {}

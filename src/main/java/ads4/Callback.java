/*
 * Interface that declares no methods, so implementers owe nothing.
 */
package ads4;

public interface Callback {}

/*
 * Binder interface type that adds no methods to those IInterface requires.
 */
package ads4;

import android.os.IInterface;

public interface IAdService extends IInterface {
}

/*
 * A NoSuchElementException subtype that only passes its message to the parent.
 */
package channel

import java.util.NoSuchElementException

class ClosedReceiveException(message: String) : NoSuchElementException(message)

/*
 * A NativeHandle subclass that adds a type parameter but no members.
 */
package texture

class TypedNativeHandle<T> : NativeHandle()

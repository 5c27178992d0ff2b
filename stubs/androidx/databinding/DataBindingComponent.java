// Stand-in for the databinding runtime's DataBindingComponent (androidx.databinding, not served here): the
// component that the compiler generates for binding adapters; the app's layouts use none, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}

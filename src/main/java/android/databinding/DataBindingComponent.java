package android.databinding;

/**
 * Generated in a real build to hold the binding adapters' instances; this app has only static
 * binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}

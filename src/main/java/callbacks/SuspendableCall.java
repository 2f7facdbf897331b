package callbacks;

/**
 * The body of a plugin method that AudioMapperPlugin.suspendableCall may hold back until the text to
 * speech engine has started. It returns the value for the method's result (null for methods that
 * return nothing); anything it throws is sent back to Dart as the method's error.
 */
@FunctionalInterface
public interface SuspendableCall {
    /**
     * It may throw checked exceptions without wrapping them; whatever it throws becomes the Dart
     * error.
     */
    Object get() throws Exception;
}

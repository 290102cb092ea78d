/*
 * Declares a final class with no fields or methods.
 */
package marker;

public final class EmptyPlaceholder {
}

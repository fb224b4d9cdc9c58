/*
 * Builds one instance, pulling what it needs from the given container.
 */
package app.components;

/** A component factory. */
public interface ComponentFactory {
    Object f(ComponentContainer container);
}

/*
 * Looks up objects by class for factories that need their dependencies.
 */
package app.components;

/** The component container, handed in by the program that hosts the components. */
public interface ComponentContainer {
    Object get(Class type);
}

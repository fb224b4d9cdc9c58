/*
 * Pairs a component with the factory that builds its instance.
 */
package app.components;

/** A component with its factory. */
public final class Component {
    public final ComponentFactory factory;

    public Component(final ComponentFactory factory) {
        this.factory = factory;
    }
}

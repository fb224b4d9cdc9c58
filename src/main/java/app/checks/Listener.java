package app.checks;

/** The listener parameter of the class probed by SecurityCheckTask type 5. */
public interface Listener {
}

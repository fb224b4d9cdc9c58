package R2;

/** An event handed to listeners. */
public class Event {
}

package R2;

public interface EventListener {
    void onEvent(Event event);
}

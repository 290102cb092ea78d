package event;

/**
 * Asks for the local maps to be read again from disk (the refresh icon).
 */
public class LocalMapsChangedEvent {
}

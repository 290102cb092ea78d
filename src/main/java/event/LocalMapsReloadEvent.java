package event;

/**
 * A local map was deleted; the lists of local maps are read again.
 */
public class LocalMapsReloadEvent {
}

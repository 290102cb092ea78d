package event;

/**
 * A sort order for the net map list: "latest", "grade", "downloads" or "" (default).
 */
public class SortEvent {
    private final String sort;

    public SortEvent(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }
}

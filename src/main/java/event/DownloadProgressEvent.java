/*
 * An immutable pair of a map id and an int progress value, set once in the constructor and only
 * read afterwards.
 */
package event;

/**
 * Unpacking progress of a downloaded map.
 */
public class DownloadProgressEvent {
    private final String mapID;
    private final int progress;

    public DownloadProgressEvent(String mapID, int progress) {
        this.mapID = mapID;
        this.progress = progress;
    }

    public String getMapID() {
        return mapID;
    }

    public int getProgress() {
        return progress;
    }
}

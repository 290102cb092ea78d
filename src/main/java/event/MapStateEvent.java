/*
 * An immutable snapshot of one upload step, set wholly in the constructor. FileUtils.saveMapState
 * copies mapID, mapName, imgUrl, isOpen, mapPath, md5 and email into the kept map state; id,
 * zipName, state and deviceId are not kept there.
 */
package event;

/**
 * Progress of a map upload (state 0 = started, 1..99 = percent, 100 = done) with the map's
 * details, kept by FileUtils.saveMapState when it is done.
 */
public class MapStateEvent {
    private final int id;
    private final String mapID;
    private final String zipName;
    private final String mapName;
    private final int state;
    /**
     * Used verbatim as the suffix of the kept state's preference key, so it must equal the
     * folder's absolute path for FileUtils.getLocalMaps to find it.
     */
    private final String mapPath;
    private final String imgUrl;
    /**
     * Becomes the kept map's isPublic value.
     */
    private final String isOpen;
    private final String md5;
    private final String deviceId;
    private final String email;

    public MapStateEvent(int id, String mapID, String zipName, String mapName, int state, String mapPath,
                         String imgUrl, String isOpen, String md5, String deviceId, String email) {
        this.id = id;
        this.mapID = mapID;
        this.zipName = zipName;
        this.mapName = mapName;
        this.state = state;
        this.mapPath = mapPath;
        this.imgUrl = imgUrl;
        this.isOpen = isOpen;
        this.md5 = md5;
        this.deviceId = deviceId;
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public String getMapID() {
        return mapID;
    }

    public String getZipName() {
        return zipName;
    }

    public String getMapName() {
        return mapName;
    }

    public int getState() {
        return state;
    }

    public String getMapPath() {
        return mapPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getMd5() {
        return md5;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }
}

/*
 * A mutable bean filled through setters, unlike the other events here, holding a downloaded map's
 * row id, ids, name, cover, paths and flags; nothing in it checks or links the values.
 */
package event;

/**
 * A downloaded map has been unpacked and recorded in tb_local.
 */
public class MapDownloadEvent {
    private int id;
    private String mapID;
    private String mapName;
    private String mapCover;
    private String downPath;
    private String zipPwd;
    /**
     * Kept as a String rather than a boolean, so callers compare text values.
     */
    private String isPublic;
    /**
     * Defaults to false until setDownload is called, just as every unset field here stays null or
     * 0.
     */
    private boolean download;
    private String authorEmail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMapID() {
        return mapID;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapCover() {
        return mapCover;
    }

    public void setMapCover(String mapCover) {
        this.mapCover = mapCover;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getZipPwd() {
        return zipPwd;
    }

    public void setZipPwd(String zipPwd) {
        this.zipPwd = zipPwd;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }
}

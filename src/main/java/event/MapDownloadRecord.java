/*
 * A mutable bean for one stored download row, filled through setters. It is Serializable so
 * MapPackager.unpack can put the whole record into the done message's Bundle.
 */
package event;

import java.io.Serializable;

/**
 * A row of tb_download_cache (a download task and its map) or of tb_local (a downloaded map).
 */
public class MapDownloadRecord implements Serializable {
    private int id;
    private String mapID;
    /**
     * FileUtils.cleanTask parses this with Long.parseLong to find the Aria task, so it must hold a
     * decimal number.
     */
    private String taskID;
    private String mapName;
    private String mapCover;
    private String mapScore;
    /**
     * MapPackager.unpack reads this as the archive path ending in ".zip"; FileUtils.getLocalMaps
     * matches it against each map folder's absolute path.
     */
    private String downPath;
    /**
     * Passed to zip4j as the archive password when unpacking.
     */
    private String zipPwd;
    private String zipName;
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

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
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

    public String getMapScore() {
        return mapScore;
    }

    public void setMapScore(String mapScore) {
        this.mapScore = mapScore;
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

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }
}

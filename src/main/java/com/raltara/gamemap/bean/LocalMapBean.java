/*
 * Describes one map kept on the device: its id, name, cover, public flag, download path, archive
 * MD5 and author email, all readable and writable. The class is Serializable, so a whole object
 * can be written out and read back by Java serialization.
 */
package com.raltara.gamemap.bean;

import java.io.Serializable;

/**
 * A map on disk (downloaded, uploaded, or found in the maps folder).
 */
public class LocalMapBean implements Serializable {
    private String mapID;
    private String mapName;
    private String mapCover;
    /**
     * This is a string, not a boolean, so the flag is kept exactly as whatever text it was set to.
     */
    private String isPublic;
    private String downPath;
    /**
     * The only non-string field; it is false until setDownload(true) is called.
     */
    private boolean download;
    /**
     * The hash is stored as given; nothing here computes or checks it.
     */
    private String zipMd5;
    private String authorEmail;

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

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }
}

/*
 * Holds metadata describing a downloadable file from the server: a version string, a file URL, an
 * update time, a file size and a description. Time and size are boxed (Long, Float), so a value
 * the source never sent stays null rather than reading as zero. It is Serializable with a fixed
 * serialVersionUID, so instances can be written and read back as long as the fields stay
 * compatible.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

public class ServerInfoEntity extends JoyEnglishEntity implements Serializable {

    /**
     * Fixed so serialized forms stay readable after recompiling; change it only when the field
     * layout becomes incompatible.
     */
    private static final long serialVersionUID = 3601216688034522893L;

    private String version;
    private String fileUrl;
    private Long updateTime;
    private Float fileSize;
    private String descp;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Float getFileSize() {
        return fileSize;
    }

    public void setFileSize(Float fileSize) {
        this.fileSize = fileSize;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }
}

/*
 * Holds the four comment-type codes and a check for which types come with a file to upload.
 */
package cn.com.tordavia.joyenglish.core.partwork;

public abstract class PartWorkUtils {
    // 普通评语
    public static final int PARTWORK_COMMENT_NORMAL_TYPE = 0;

    // 赞
    public static final int PARTWORK_COMMENT_PRAISE_TYPE = 1;

    // 图片评语
    public static final int PARTWORK_COMMENT_IMAGE_TYPE = 2;

    // 音频评语
    public static final int PARTWORK_COMMENT_VOICE_TYPE = 3;

    /**
     * True only for image (2) and voice (3); a null argument throws NullPointerException when it
     * is unboxed for the comparison.
     */
    public static boolean partWorkNeedUploadFile(Integer partWorkType) {
        return partWorkType == PARTWORK_COMMENT_IMAGE_TYPE || partWorkType == PARTWORK_COMMENT_VOICE_TYPE;
    }

    public static int getPartWorkTypeCount() {
        return 4;
    }
}

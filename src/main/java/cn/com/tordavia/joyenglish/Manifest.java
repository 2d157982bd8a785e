/*
 * Exposes the package's JPush message permission name as a constant.
 */
package cn.com.tordavia.joyenglish;

public final class Manifest {
    public final static class permission {
        public final static String JPUSH_MESSAGE = "cn.com.tordavia.joyenglish.permission.JPUSH_MESSAGE";
    }
}

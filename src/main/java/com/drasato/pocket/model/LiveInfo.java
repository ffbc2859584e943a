package com.drasato.pocket.model;

/**
 * The live or replay course a web page asks to play (bridge handler "goLive").
 */
public class LiveInfo {
    /**
     * Unset fields stay false (isLive) or null (the strings).
     */
    private boolean isLive;
    private String num;
    private String token;
    private String courseId;
    private String className;
    private String courseImage;

    public boolean getIsLive() {
        return isLive;
    }

    public String getNum() {
        return num;
    }

    public String getToken() {
        return token;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseImage() {
        return courseImage;
    }
}

/*
 * Holds two picture paths, mainPath and welcomePath, and an int mark, each readable and settable;
 * the id is set only by the full constructor.
 */
package com.bluetooth.db.entity;

public class SavePicture {

    /**
     * No accessor reads it back; it is kept only from the constructor.
     */
    private int id;
    private String mainPath;
    private String welcomePath;
    private int mark;

    public SavePicture() {
    }

    public SavePicture(int id, String mainPath, String welcomePath, int mark) {
        this.id = id;
        this.mainPath = mainPath;
        this.welcomePath = welcomePath;
        this.mark = mark;
    }

    public String getMainPath() {
        return mainPath;
    }

    public void setMainPath(String mainPath) {
        this.mainPath = mainPath;
    }

    public String getWelcomePath() {
        return welcomePath;
    }

    public void setWelcomePath(String welcomePath) {
        this.welcomePath = welcomePath;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}

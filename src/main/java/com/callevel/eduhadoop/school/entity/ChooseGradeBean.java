/*
 * Describes one online-classroom grade: its id, stage type and type with their names, the video
 * address and a status. Only the status can be changed.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * An online-classroom grade; status 1 for the one last opened.
 */
public class ChooseGradeBean {
    private int id;
    private int stageType;
    private String typeName;
    private int type;
    private String name;
    private String videoAddr;
    private int status;

    public int getId() {
        return id;
    }

    public int getStageType() {
        return stageType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVideoAddr() {
        return videoAddr;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the status on this grade alone; giving one grade 1 does not reset the others, so the
     * caller must clear them.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}

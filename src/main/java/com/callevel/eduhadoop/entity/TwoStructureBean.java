package com.callevel.eduhadoop.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 两级部门结构：一级部门及其下属部门
 */
public class TwoStructureBean implements Serializable {
    private String deptName;
    private ArrayList<ChildrenBean> children;
    /**
     * Groups start expanded on the picker screen, so the open state starts true as well.
     */
    private boolean open = true;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public ArrayList<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ChildrenBean> children) {
        this.children = children;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public static class ChildrenBean implements Serializable {
        private String deptId;
        private String deptName;
        private int checked;//1 选中

        public ChildrenBean(String deptName) {
            this.deptName = deptName;
        }

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }
    }
}

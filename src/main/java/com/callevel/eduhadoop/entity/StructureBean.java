package com.callevel.eduhadoop.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A department tree of up to three levels. open keeps a node's expanded state and checked (1) the
 * picked department; neither comes from the server.
 */
public class StructureBean implements Serializable {
    private String deptName;
    private boolean open;
    private List<ChildrenBeanX> children;

    public String getDeptName() {
        return deptName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<ChildrenBeanX> getChildren() {
        return children;
    }

    public static class ChildrenBeanX implements Serializable {
        private String deptId;
        private String deptName;
        private boolean open;
        private int checked;
        private List<ChildrenBean> children;

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public static class ChildrenBean implements Serializable {
            private String deptId;
            private String deptName;
            private int checked;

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
}

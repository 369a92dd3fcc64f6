package com.callevel.eduhadoop.entity;

import java.util.List;

/**
 * 各菜单的未读数量
 */
public class UnReadBean {
    private List<UnRead> data;

    public List<UnRead> getData() {
        return data;
    }

    public static class UnRead {
        private int id;//菜单id
        private String name;
        private int num;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }
    }
}

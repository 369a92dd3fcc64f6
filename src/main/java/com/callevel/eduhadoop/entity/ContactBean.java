package com.callevel.eduhadoop.entity;

/**
 * 通讯录联系人（平台/教育局/学校/家长/中心校）
 */
public class ContactBean {
    private String name;
    private String patriarchName;//家长称谓，家长通讯录才有
    private String userNo;//手机号

    public String getName() {
        return name;
    }

    public String getPatriarchName() {
        return patriarchName;
    }

    public String getUserNo() {
        return userNo;
    }

    @Override
    public String toString() {
        return "ContactBean{" +
                "name='" + name + '\'' +
                ", patriarchName='" + patriarchName + '\'' +
                ", userNo='" + userNo + '\'' +
                '}';
    }
}

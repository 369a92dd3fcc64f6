/*
 * Holds a card's id, owner name, class and numeric status. Being Serializable, it can be stored
 * whole in a Bundle or an Intent extra.
 */
package com.callevel.eduhadoop.school.entity;

import java.io.Serializable;

/**
 * A card; cardStatus 0 normal, 2 closed, other lost.
 */
public class CardBean implements Serializable {
    private String cardId;
    private String name;
    private String className;
    private int cardStatus;

    public String getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public int getCardStatus() {
        return cardStatus;
    }
}

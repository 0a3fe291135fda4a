/*
 * Flat record of eight String fields with plain getters and setters. Values stay as they were set,
 * so commission and price need parsing before arithmetic, and any field that was never set reads
 * null.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so the id is computed from the class's shape, and adding
 * or removing a field makes earlier serialized copies unreadable.
 */
public class BillDetailsBean implements Serializable {
    private String type;
    private String str;
    private String date;
    private String img;
    private String time;
    private String commission;
    private String condition;
    private String price;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

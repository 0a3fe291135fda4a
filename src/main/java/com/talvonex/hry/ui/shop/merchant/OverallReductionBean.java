/*
 * Plain record of eleven String fields. Even is_expired and is_ongoing are Strings, so callers
 * compare text rather than booleans, and any field that was never set reads null.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;

/**
 * Serializable, so instances can be put into Intent extras or a Bundle.
 */
public class OverallReductionBean implements Serializable {
    private String id;
    private String type;
    private String str;
    private String str1;
    private String str2;
    private String title;
    private String time;
    private String icon;
    /**
     * A String, not a boolean, so any test on it is a text comparison that must allow for null.
     */
    private String is_expired;
    private String is_ongoing;
    /**
     * Display text for the status, separate from the two flags above; nothing here keeps them
     * consistent.
     */
    private String status_str;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getStr1() {
        return str1;
    }

    public void setStr1(String str1) {
        this.str1 = str1;
    }

    public String getStr2() {
        return str2;
    }

    public void setStr2(String str2) {
        this.str2 = str2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(String is_expired) {
        this.is_expired = is_expired;
    }

    public String getIs_ongoing() {
        return is_ongoing;
    }

    public void setIs_ongoing(String is_ongoing) {
        this.is_ongoing = is_ongoing;
    }

    public String getStatus_str() {
        return status_str;
    }

    public void setStatus_str(String status_str) {
        this.status_str = status_str;
    }
}

/*
 * Carries one record of twenty-five String fields: id, type, name, price, icon and guoqi_icon,
 * status and its text, two state flags, rest tips with their icon, and thirteen numbered str
 * fields. Values are stored exactly as set and read back unchanged; fields that were never set
 * read null, and numbers such as price stay as text.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the computed id changes whenever the fields
 * change, and copies serialized before then cannot be read back.
 */
public class RedEnvelopesMessageBean implements Serializable {
    private String id;
    private String type;
    private String name;
    /**
     * Text, not a number; parse it before any arithmetic.
     */
    private String price;
    private String icon;
    private String guoqi_icon;
    /**
     * status and status_str are independent fields; setting one leaves the other as it was.
     */
    private String status;
    private String status_str;
    /**
     * is_expired and is_ongoing are Strings, so a test on them is a text comparison that must
     * allow for null.
     */
    private String is_expired;
    private String is_ongoing;
    private String rest_tips;
    /**
     * Paired with rest_tips by name only; each one is set on its own.
     */
    private String rest_tips_icon;
    /**
     * str through str12 are thirteen separate fields with no link between them; adding another
     * means a new field plus its own getter and setter.
     */
    private String str;
    private String str1;
    private String str2;
    private String str3;
    private String str4;
    private String str5;
    private String str6;
    private String str7;
    private String str8;
    private String str9;
    private String str10;
    private String str11;
    private String str12;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGuoqi_icon() {
        return guoqi_icon;
    }

    public void setGuoqi_icon(String guoqi_icon) {
        this.guoqi_icon = guoqi_icon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_str() {
        return status_str;
    }

    public void setStatus_str(String status_str) {
        this.status_str = status_str;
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

    public String getRest_tips() {
        return rest_tips;
    }

    public void setRest_tips(String rest_tips) {
        this.rest_tips = rest_tips;
    }

    public String getRest_tips_icon() {
        return rest_tips_icon;
    }

    public void setRest_tips_icon(String rest_tips_icon) {
        this.rest_tips_icon = rest_tips_icon;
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

    public String getStr3() {
        return str3;
    }

    public void setStr3(String str3) {
        this.str3 = str3;
    }

    public String getStr4() {
        return str4;
    }

    public void setStr4(String str4) {
        this.str4 = str4;
    }

    public String getStr5() {
        return str5;
    }

    public void setStr5(String str5) {
        this.str5 = str5;
    }

    public String getStr6() {
        return str6;
    }

    public void setStr6(String str6) {
        this.str6 = str6;
    }

    public String getStr7() {
        return str7;
    }

    public void setStr7(String str7) {
        this.str7 = str7;
    }

    public String getStr8() {
        return str8;
    }

    public void setStr8(String str8) {
        this.str8 = str8;
    }

    public String getStr9() {
        return str9;
    }

    public void setStr9(String str9) {
        this.str9 = str9;
    }

    public String getStr10() {
        return str10;
    }

    public void setStr10(String str10) {
        this.str10 = str10;
    }

    public String getStr11() {
        return str11;
    }

    public void setStr11(String str11) {
        this.str11 = str11;
    }

    public String getStr12() {
        return str12;
    }

    public void setStr12(String str12) {
        this.str12 = str12;
    }
}

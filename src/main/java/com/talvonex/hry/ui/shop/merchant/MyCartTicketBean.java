/*
 * Plain record of eleven String fields for one ticket, with a store id and store name alongside
 * it. Every getter returns the stored value, null until set, and no field is checked or converted.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;

public class MyCartTicketBean implements Serializable {
    private String id;
    private String type;
    private String str;
    private String str2;
    private String str3;
    private String tips;
    private String name;
    /**
     * Kept as text; parse it before any arithmetic.
     */
    private String money;
    /**
     * Also text, even though it holds an id.
     */
    private String store_id;
    /**
     * The field and its accessors share the spelling stroe_name, so the bean property name is
     * stroe_name; renaming any of them changes that name.
     */
    private String stroe_name;
    private String img;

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

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStroe_name() {
        return stroe_name;
    }

    public void setStroe_name(String stroe_name) {
        this.stroe_name = stroe_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}

/*
 * Describes one item with names, images, commission amounts and their display strings and colours,
 * plus a list of further PushCenterBean items, so one object can hold a whole tree. All values are
 * Strings, nothing is checked or converted, and fields that were never set read null.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;
import java.util.List;

/**
 * The nested list is serialized along with the instance, so every item below it goes too, one
 * level after another.
 */
public class PushCenterBean implements Serializable {
    private String type;
    private String type1;
    private String str;
    private String name;
    private String img;
    private String icon;
    private String commission;
    private String order_str;
    private String commission_str;
    /**
     * If passed to MQuery.textColor, this may be written with or without a leading "#".
     */
    private String commission_str_color;
    /**
     * The td_ fields mirror commission, commission_str and commission_str_color but hold separate
     * values.
     */
    private String td_commission;
    private String td_commission_str;
    private String td_commission_color;
    /**
     * Null until setList is called, so a leaf item may have no list at all; getList returns the
     * stored list itself, not a copy.
     */
    private List<PushCenterBean> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getOrder_str() {
        return order_str;
    }

    public void setOrder_str(String order_str) {
        this.order_str = order_str;
    }

    public String getCommission_str() {
        return commission_str;
    }

    public void setCommission_str(String commission_str) {
        this.commission_str = commission_str;
    }

    public String getCommission_str_color() {
        return commission_str_color;
    }

    public void setCommission_str_color(String commission_str_color) {
        this.commission_str_color = commission_str_color;
    }

    public String getTd_commission() {
        return td_commission;
    }

    public void setTd_commission(String td_commission) {
        this.td_commission = td_commission;
    }

    public String getTd_commission_str() {
        return td_commission_str;
    }

    public void setTd_commission_str(String td_commission_str) {
        this.td_commission_str = td_commission_str;
    }

    public String getTd_commission_color() {
        return td_commission_color;
    }

    public void setTd_commission_color(String td_commission_color) {
        this.td_commission_color = td_commission_color;
    }

    public List<PushCenterBean> getList() {
        return list;
    }

    public void setList(List<PushCenterBean> list) {
        this.list = list;
    }
}

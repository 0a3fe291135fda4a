/*
 * Holds one named group with an id, a selection flag and a list of goods, each good having its own
 * id, image, title, stock text, prices and selection flag. Every value except the two booleans is
 * kept as a String, so prices must be parsed before any arithmetic.
 */
package com.talvonex.hry.ui.shop.merchant;

import java.io.Serializable;
import java.util.List;

public class ApplyRangeBean implements Serializable {
    private String id;
    private String name;
    /**
     * False until set; nothing here ties it to the goods' listSelect flags.
     */
    private boolean select;
    /**
     * Null until setGoods is called; the getter returns the same list, not a copy, so changes made
     * through it show here.
     */
    private List<GoodsBean> goods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * Static and Serializable, so an ApplyRangeBean can be serialized together with its goods
     * list.
     */
    public static class GoodsBean implements Serializable {
        private String id;
        private String img;
        private String title;
        private String stock_str;
        private String price;
        private String cost_price;
        /**
         * A per-good flag, separate from the group's select flag.
         */
        private boolean listSelect;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStock_str() {
            return stock_str;
        }

        public void setStock_str(String stock_str) {
            this.stock_str = stock_str;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCost_price() {
            return cost_price;
        }

        public void setCost_price(String cost_price) {
            this.cost_price = cost_price;
        }

        public boolean isListSelect() {
            return listSelect;
        }

        public void setListSelect(boolean listSelect) {
            this.listSelect = listSelect;
        }
    }
}

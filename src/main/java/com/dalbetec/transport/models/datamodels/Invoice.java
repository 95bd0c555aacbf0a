/*
 * A mutable row of three strings: a title, a subtitle and a price. Because the price is text, any
 * formatting or currency is applied before setPrice, and no sums can be taken from it without
 * parsing.
 */
package com.dalbetec.transport.models.datamodels;

public class Invoice {
    private String title;
    private String subTitle;
    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

package com.solmedex.omsdk.models;

/**
 * A picture with its place in the order; the empty one stands for the "add" cell.
 */
public class PhotoOrderBean {
    private int order;
    private Photo photo;

    public PhotoOrderBean() {
    }

    public PhotoOrderBean(int order, Photo photo) {
        this.order = order;
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}

/*
 * Holds one picture's image string and its orderindex; the order value is kept as a String, so any
 * numeric sort must parse it.
 */
package com.elbevan.app.model;

public class ImagePictureBean {

     private String image;

     private String orderindex;




    public ImagePictureBean() {
    }



    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOrderindex() {
        return orderindex;
    }

    public void setOrderindex(String orderindex) {
        this.orderindex = orderindex;
    }
}

// Stand-in for the game platform SDK (com.zeus): what a payment is for.
package com.zeus.pay.api.entity;

/**
 * Holds what a payment is for; of its four values, only the product id can be read back.
 */
public class PayParams {
    private String productId;
    private int price;
    private String productName;
    private String productDesc;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}

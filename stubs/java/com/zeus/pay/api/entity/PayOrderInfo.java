// Stand-in for the game platform SDK (com.zeus): a paid order.
package com.zeus.pay.api.entity;

public class PayOrderInfo {
    private final String orderId;
    private final String productId;
    private final int price;

    public PayOrderInfo(String orderId, String productId, int price) {
        this.orderId = orderId;
        this.productId = productId;
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getPrice() {
        return price;
    }
}

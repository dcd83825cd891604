package com.lormerex.android.storeprovider;

/**
 * Immutable record of a finished purchase: the store's order ID and the purchased product's ID.
 */
public final class TransactionDetails {

  public TransactionDetails(String _orderId, String _productId) {
    this.orderId = _orderId;
    this.productId = _productId;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getProductId() {
    return productId;
  }

  final String orderId;

  final String productId;

  @Override
  public String toString() {
    return "TransactionDetails{" +
        "orderId=" + orderId +
        ",productId=" + productId +
        "}";
  }
}

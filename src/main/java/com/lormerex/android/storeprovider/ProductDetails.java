/*
 * Holds the eight values given to the constructor in final fields and returns each one unchanged
 * through its own getter; toString prints them all in constructor order. The fields are
 * package-private, so code in this package can also read them directly.
 */
package com.lormerex.android.storeprovider;

/**
 * Immutable record of one product of the store. The price is in whole currency units; the
 * formatted price is the store's own text for it, with its currency.
 */
public final class ProductDetails {

  /**
   * Stores each argument as given, with no checks, so a null argument stays null.
   */
  public ProductDetails(String _productId, String _title, String _description, long _price,
      String _currencyCode, String _currencySymbol, String _formattedPrice, ProductType _type) {
    this.productId = _productId;
    this.title = _title;
    this.description = _description;
    this.price = _price;
    this.currencyCode = _currencyCode;
    this.currencySymbol = _currencySymbol;
    this.formattedPrice = _formattedPrice;
    this.type = _type;
  }

  public String getProductId() {
    return productId;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public long getPrice() {
    return price;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public String getFormattedPrice() {
    return formattedPrice;
  }

  public ProductType getType() {
    return type;
  }

  final String productId;

  final String title;

  final String description;

  final long price;

  final String currencyCode;

  final String currencySymbol;

  final String formattedPrice;

  final ProductType type;

  @Override
  public String toString() {
    // String concatenation prints a null field as null, so this never throws on a missing value.
    return "ProductDetails{" +
        "productId=" + productId +
        ",title=" + title +
        ",description=" + description +
        ",price=" + price +
        ",currencyCode=" + currencyCode +
        ",currencySymbol=" + currencySymbol +
        ",formattedPrice=" + formattedPrice +
        ",type=" + type +
        "}";
  }
}

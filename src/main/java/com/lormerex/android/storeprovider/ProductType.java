package com.lormerex.android.storeprovider;

/**
 * Kind of a product in ProductDetails; StoreImpl reports every product as CONSUMABLE.
 */
public enum ProductType {
	CONSUMABLE;

}

package com.ralleria;

// One row of netsale_product_N.csv: a product line of a sale, fields in column order.
public class Netsale_Product {

	public Long netsale_id;
	public Long product_id;
	public Double price;
	public Integer qty;

	public Netsale_Product() {
	}
}

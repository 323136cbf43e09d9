package com.ralleria;

// One row of product.csv, fields in column order.
public class Product {

	public Long product_id;
	public String name;
	public String vendor;
	public String catalog;
	public String category;
	public Double current_price;

	public Product() {
	}

	public String getName() {
		return name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getCategory() {
		return category;
	}
}

package com.ralleria;

// One row of netsale_customer_N.csv: a sale and the customer who made it, fields in column order.
public class Netsale_Customer {

	public Long netsale_id;
	public String sale_time;
	public Long customer_id;
	public Double shipping;
	public Double tax;
	public Double total;

	public Netsale_Customer() {
	}
}

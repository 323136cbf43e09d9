package com.ralleria;

// One row of customer.csv, fields in column order.
public class Customer {

	public Long customer_id;
	public String first_name;
	public String last_name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String email;
	public String phone;

	public Customer() {
	}
}

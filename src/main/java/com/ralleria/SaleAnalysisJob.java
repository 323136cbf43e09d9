/*
 * Reads customer, product and two sales CSV files from one folder and builds three batch reports
 * from them: the five customers with the highest summed sale totals, the five name-and-vendor
 * product groups with the highest summed quantity, and every product line bought by the single
 * top-spending customer. The report methods only add operators and text sinks to the shared
 * environment, so nothing runs until env.execute is called. The two sales files are chosen by the
 * file-number argument, while the customer and product files are shared by every run.
 */
package com.ralleria;

import org.apache.flink.api.common.functions.FlatJoinFunction;
import org.apache.flink.api.common.operators.Order;
import org.apache.flink.api.java.DataSet;
import org.apache.flink.api.java.ExecutionEnvironment;
import org.apache.flink.api.java.aggregation.Aggregations;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.tuple.Tuple5;
import org.apache.flink.api.java.tuple.Tuple7;
import org.apache.flink.util.Collector;

public class SaleAnalysisJob {
	
	public static void main(String[] args) throws Exception {

		// args[0] is the folder and args[1] the file number; with fewer than two arguments this
		// line throws ArrayIndexOutOfBoundsException before any data is read.
		System.out.println("FolderPath: " + args[0] + " | FileNumber: " + args[1]);

		// set up the batch execution environment
		final ExecutionEnvironment env = ExecutionEnvironment.getExecutionEnvironment();
		// One task, so sortPartition and first(n) give a global order and each output is one file.
		env.setParallelism(1);

		// pojoType maps CSV columns by position to the listed fields, so the field order must
		// match the column order in each file.
		DataSet<Customer> customerDataSet =
				env.readCsvFile(args[0] + "/customer.csv")
						.pojoType(Customer.class, "customer_id", "first_name", "last_name", "address", "city", "state", "zip", "email", "phone");


		DataSet<Product> productDataSet =
				env.readCsvFile(args[0] + "/product.csv")
						.pojoType(Product.class, "product_id", "name", "vendor", "catalog", "category", "current_price");

		DataSet<Netsale_Customer> netsaleCustomerDataSet =
				env.readCsvFile(args[0]+ "/netsale_customer_"+ args[1] +".csv")
						.pojoType(Netsale_Customer.class, "netsale_id", "sale_time", "customer_id", "shipping", "tax", "total");

		DataSet<Netsale_Product> netsaleProductDataSet =
				env.readCsvFile(args[0] + "/netsale_product_" + args[1] +".csv")
						.pojoType(Netsale_Product.class, "netsale_id", "product_id", "price", "qty");

		// These three calls only add plan branches; they share the four input DataSets, and all of
		// them run together in the single execute below.
		getTopCustomers(customerDataSet, netsaleCustomerDataSet, args[0], args[1]);
		getTopProducts(productDataSet, netsaleProductDataSet, args[0], args[1]);
		getTopCustomerProductDetails(customerDataSet, netsaleCustomerDataSet, productDataSet, netsaleProductDataSet, args[0], args[1]);
		// execute program
		env.execute("SalesJob-"+ args[1]);
	}

	// Customers who spent the most money on items
	static void getTopCustomers(DataSet<Customer> customerDataSet, DataSet<Netsale_Customer> netsaleCustomerDataSet, String folderPath, String fileNumber){

		// The inner join keeps only sales whose customer_id matches a customer; the row is
		// (netsale_id, customer_id, full name, state, city, total, sale_time).
		DataSet<Tuple7<Long, Long, String, String, String, Double, String>> saleCustomer =
				netsaleCustomerDataSet.join(customerDataSet).where(netsaleCustomer -> netsaleCustomer.customer_id)
				.equalTo(customer -> customer.customer_id)
				.with(new FlatJoinFunction<Netsale_Customer, Customer, Tuple7<Long, Long, String, String, String, Double, String>>() {
					@Override
					public void join(Netsale_Customer netsaleCustomer, Customer customer,
									 Collector<Tuple7<Long, Long, String, String, String, Double, String>> collector) {
						collector.collect(new Tuple7<>(netsaleCustomer.netsale_id, customer.customer_id, customer.first_name + " " + customer.last_name, customer.state, customer.city, netsaleCustomer.total, netsaleCustomer.sale_time));
					}
				});

		// Summing field 5 per customer_id collapses each customer's sales into one row. For
		// example, totals 10.0 and 25.5 give 35.5. Fields that are not summed, such as netsale_id
		// and sale_time, come from one of the group's rows.
		DataSet<Tuple7<Long, Long, String, String, String, Double, String>> saleCustomerSum =
				saleCustomer.groupBy(1).aggregate(Aggregations.SUM, 5).sortPartition(5, Order.DESCENDING);

		// After the descending sort, first(5) keeps the five largest sums. writeAsText writes each
		// tuple's toString, such as (1,7,…), so the file holds parenthesised rows despite its .csv
		// name.
		saleCustomerSum.first(5).writeAsText(folderPath+ "/topCustomers_" + fileNumber +".csv");

	}

	// Items that sold best, by quantity sold, grouped by name and vendor
	static void getTopProducts(DataSet<Product> productDataSet, DataSet<Netsale_Product> netsaleProductDataSet, String folderPath, String fileNumber){

		// The row is (netsale_id, product_id, name, vendor, catalog, category, qty), with one row
		// per matched sale line.
		DataSet<Tuple7<Long, Long, String, String, String, String, Integer>> saleProduct =
				netsaleProductDataSet.join(productDataSet).where(netsaleProduct -> netsaleProduct.product_id)
						.equalTo(product -> product.product_id)
						.with(new FlatJoinFunction<Netsale_Product, Product, Tuple7<Long, Long, String, String, String, String, Integer>>() {
							@Override
							public void join(Netsale_Product netsaleProduct, Product product,
											 Collector<Tuple7<Long, Long, String, String, String, String, Integer>> collector) {

								collector.collect(new Tuple7<>(netsaleProduct.netsale_id, product.product_id, product.getName(), product.vendor, product.getCatalog(), product.getCategory(), netsaleProduct.qty));

							}
						});

		// Grouping on name and vendor merges different product_ids that share both values. For
		// example, quantities 3 and 4 sum to 7, while product_id, catalog and category come from
		// one row of the group.
		DataSet<Tuple7<Long, Long, String, String, String, String, Integer>> saleProductSum =
				saleProduct.groupBy(2,3).aggregate(Aggregations.SUM, 6).sortPartition(6, Order.DESCENDING);

		saleProductSum.first(5).writeAsText(folderPath + "/topProducts_" + fileNumber + ".csv");
	}


	// Detail item-level information about the customer who spent the most money
	static void getTopCustomerProductDetails(DataSet<Customer> customerDataSet, DataSet<Netsale_Customer> netsaleCustomerDataSet, DataSet<Product> productDataSet, DataSet<Netsale_Product> netsaleProductDataSet, String folderPath, String fileNumber){

		// The chain sums totals per customer, keeps one top customer, and fans back out to that
		// customer's sales. It then pairs each sale with its product lines through a join without
		// a with() call, which yields Tuple2 pairs, and finally resolves each line's product. If
		// customers tie on the sum, first(1) keeps only one of them.
		DataSet<Tuple7<Long, Long, String, Double, Long, String, Integer>> saleCustomerProduct =
				netsaleCustomerDataSet.join(customerDataSet).where(netsaleCustomer -> netsaleCustomer.customer_id)
				.equalTo(customer -> customer.customer_id)
				.with(new FlatJoinFunction<Netsale_Customer, Customer, Tuple5<Long, Long, String, Double, String>>() {
					@Override
					public void join(Netsale_Customer netsaleCustomer, Customer customer,
									 Collector<Tuple5<Long, Long, String, Double, String>> collector) {
						collector.collect(new Tuple5<>(netsaleCustomer.netsale_id, customer.customer_id, customer.first_name + " " + customer.last_name, netsaleCustomer.total, netsaleCustomer.sale_time));
					}
				})
				.groupBy(1).aggregate(Aggregations.SUM, 3).sortPartition(3, Order.DESCENDING).first(1)
				// The sum keeps one sale's netsale_id, so join back to every sale of the top customer.
				.join(netsaleCustomerDataSet).where(tuple5 -> tuple5.f1).equalTo(netsaleCustomer -> netsaleCustomer.customer_id)
				.with(new FlatJoinFunction<Tuple5<Long, Long, String, Double, String>, Netsale_Customer, Tuple5<Long, Long, String, Double, String>>() {
					@Override
					public void join(Tuple5<Long, Long, String, Double, String> tuple5, Netsale_Customer netsaleCustomer,
									 Collector<Tuple5<Long, Long, String, Double, String>> collector) {
						// Each of the customer's sales keeps its own netsale_id and sale_time, but
						// f3 stays the customer's summed total rather than that sale's total.
						collector.collect(new Tuple5<>(netsaleCustomer.netsale_id, tuple5.f1, tuple5.f2, tuple5.f3, netsaleCustomer.sale_time));
					}
				})
				.join(netsaleProductDataSet).where(tuple5 -> tuple5.f0).equalTo(netsaleProduct -> netsaleProduct.netsale_id)
				.join(productDataSet).where(tuple2 -> tuple2.f1.product_id).equalTo(product -> product.product_id)
				.with(new FlatJoinFunction<Tuple2<Tuple5<Long, Long, String, Double, String>, Netsale_Product>, Product, Tuple7<Long, Long, String, Double, Long, String, Integer>>() {
					// Output rows are (netsale_id, customer_id, name, summed total, product_id,
					// product name, qty); lines whose product_id has no product row are dropped.
					@Override
					public void join(Tuple2<Tuple5<Long, Long, String, Double, String>, Netsale_Product> tuple2,
									 Product product, Collector<Tuple7<Long, Long, String, Double, Long, String, Integer>> collector) {
						// Emits one row per product line of the top customer's sales.
						collector.collect(new Tuple7<>(tuple2.f0.f0, tuple2.f0.f1, tuple2.f0.f2, tuple2.f0.f3, product.product_id, product.name, tuple2.f1.qty));
					}
				});

		// This sink writes tuple toString lines, and nothing here limits or sorts the rows.
		saleCustomerProduct.writeAsText(folderPath+ "/topCustomerProductDetails_" + fileNumber + ".csv");
	}
}

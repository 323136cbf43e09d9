package com.ralleria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// One run of main on a copy of the sample data in data/ serves all three outputs. The sample's
// sale 108 of unknown customer 99 is the largest, so it would lead both customer outputs if the
// join kept it.
class SaleAnalysisJobTest {

	@TempDir
	static Path folder;

	@BeforeAll
	static void runJob() throws Exception {
		// The inputs alone: outputs of a run of the start command in data/ would stop main.
		for (String input : List.of("customer.csv", "product.csv", "netsale_customer_1.csv", "netsale_product_1.csv")) {
			Files.copy(Paths.get("data", input), folder.resolve(input));
		}
		SaleAnalysisJob.main(new String[] {folder.toString(), "1"});
	}

	static List<String> read(String name) throws IOException {
		return Files.readAllLines(folder.resolve(name));
	}

	@Test
	void topCustomersSumTotalsPerCustomerInDescendingOrder() throws IOException {
		// Bob's two sales, 50.0 and 30.0, make one row of 80.0, and Ann's, 300.0 and 100.0, one of 400.0.
		assertEquals(List.of(
				"(109,1,Ann Lee,TX,Austin,400.0,2024-01-13 18:00)",
				"(103,2,Bob Ray,MA,Boston,80.0,2024-01-07 12:00)",
				"(104,3,Cid Fox,CO,Denver,70.0,2024-01-08 13:00)",
				"(105,4,Dee Kim,FL,Miami,60.0,2024-01-09 14:00)",
				"(106,5,Eve Orr,OR,Salem,40.0,2024-01-10 15:00)"), read("topCustomers_1.csv"));
	}

	@Test
	void topProductsSumQuantitiesPerNameAndVendorInDescendingOrder() throws IOException {
		// Products 1 and 2 are both Pen by Acme (4 + 5); Pen by Bic stays a row of its own.
		assertEquals(List.of(
				"(102,2,Pen,Acme,Office,Writing,9)",
				"(103,3,Pen,Bic,Office,Writing,8)",
				"(101,4,Mug,Acme,Home,Kitchen,6)",
				"(104,5,Lamp,Zed,Home,Lighting,3)",
				"(105,6,Desk,Zed,Office,Furniture,2)"), read("topProducts_1.csv"));
	}

	@Test
	void topCustomerProductDetailsListTheTopSpendersSales() throws IOException {
		// The lines of both of Ann's sales, 101 and 109.
		assertEquals(List.of(
				"(101,1,Ann Lee,400.0,1,Pen,4)",
				"(101,1,Ann Lee,400.0,4,Mug,6)",
				"(109,1,Ann Lee,400.0,8,Cup,1)"),
				read("topCustomerProductDetails_1.csv").stream().sorted().collect(Collectors.toList()));
	}
}

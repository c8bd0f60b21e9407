/*
 * Forwards email requests to a remote HTTP service instead of building mail locally. Each public
 * method packs its arguments into a request object of its own type and sends it with an HTTP PUT
 * to a fixed endpoint. All methods share the one RestTemplate, which must be set through
 * setRestTemplate before any send; otherwise the first call fails with a NullPointerException. No
 * method returns a value, so a failed request shows up only as the exception RestTemplate throws.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.SendOrderToBluePlusDTO;
import com.selnenix.core.dto.SendOrderToClientDTO;
import com.selnenix.core.dto.SendOrderToCustomerDTO;
import com.selnenix.core.dto.SendPasswordDTO;
import com.selnenix.core.dto.SendRegisterDetailsToCustomerDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

public class EmailSenderService {
	/**
	 * Used by every send method; it stays null until setRestTemplate is called.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The customer, company, branch and locale go into the request object unchecked, so null
	 * values reach the service as they are.
	 */
	public void sendPassword(Customer customer, Company company, Branch branch, Locale locale) {
		//put
		String restURL = "https://api.shop-backend.example" + "/rest/email-sender/send-password";
		SendPasswordDTO sendPasswordDTO = new SendPasswordDTO();
		sendPasswordDTO.setCompany(company);
		sendPasswordDTO.setBranch(branch);
		sendPasswordDTO.setCustomer(customer);
		sendPasswordDTO.setLocale(locale);
		// put returns nothing, so the caller learns of a failure only through the exception
		// RestTemplate throws for an error status or an unreachable host.
		restTemplate.put(restURL, sendPasswordDTO);
	}

	/**
	 * Has the same shape as sendPassword but uses its own request type and endpoint; the declared
	 * Exception is not raised by this body itself.
	 */
	public void sendRegisterDetailsToCustomer(Customer customer, Company company, Branch branch, Locale locale) throws Exception {
		//put
		String restURL = "https://api.shop-backend.example" + "/rest/email-sender/send-registrationdetails";
		SendRegisterDetailsToCustomerDTO sendRegisterDetailsToCustomerDTO = new SendRegisterDetailsToCustomerDTO();
		sendRegisterDetailsToCustomerDTO.setCompany(company);
		sendRegisterDetailsToCustomerDTO.setBranch(branch);
		sendRegisterDetailsToCustomerDTO.setCustomer(customer);
		sendRegisterDetailsToCustomerDTO.setLocale(locale);
		restTemplate.put(restURL, sendRegisterDetailsToCustomerDTO);
	}

	/**
	 * The only send that carries two locales, one for the customer and one for the company,
	 * alongside the cart and the order.
	 */
	public void sendOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		//put
		String restURL = "https://api.shop-backend.example" + "/rest/email-sender/send-order-to-customer";
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);
		restTemplate.put(restURL, sendOrderToCustomerDTO);
	}

	/**
	 * Adds the payment method and the last order date, which is passed on as the caller's string
	 * without any parsing.
	 */
	public void sendOrderToBluePlus(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod,
			String lastOrderDate, Locale locale) {
		//put
		String restURL = "https://api.shop-backend.example" + "/rest/email-sender/send-order-to-blueplus";
		SendOrderToBluePlusDTO sendOrderToBluePlusDTO = new SendOrderToBluePlusDTO();
		sendOrderToBluePlusDTO.setShoppingCart(shoppingCart);
		sendOrderToBluePlusDTO.setCompany(company);
		sendOrderToBluePlusDTO.setBranch(branch);
		sendOrderToBluePlusDTO.setCustomer(customer);
		sendOrderToBluePlusDTO.setCustomerOrder(customerOrder);
		sendOrderToBluePlusDTO.setPaymentMethod(paymentMethod);
		sendOrderToBluePlusDTO.setLastOrderDate(lastOrderDate);
		sendOrderToBluePlusDTO.setLocale(locale);
		restTemplate.put(restURL, sendOrderToBluePlusDTO);
	}

	/**
	 * Fills the same fields as sendOrderToBluePlus but uses its own request type and endpoint; the
	 * companyLocale argument becomes the request's single locale.
	 */
	public void sendOrderToClient(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod,
			String lastOrderDate, Locale companyLocale) {
		//put
		String restURL = "https://api.shop-backend.example" + "/rest/email-sender/send-order-to-client";
		SendOrderToClientDTO sendOrderToClientDTO = new SendOrderToClientDTO();
		sendOrderToClientDTO.setShoppingCart(shoppingCart);
		sendOrderToClientDTO.setCompany(company);
		sendOrderToClientDTO.setBranch(branch);
		sendOrderToClientDTO.setCustomer(customer);
		sendOrderToClientDTO.setCustomerOrder(customerOrder);
		sendOrderToClientDTO.setPaymentMethod(paymentMethod);
		sendOrderToClientDTO.setLastOrderDate(lastOrderDate);
		sendOrderToClientDTO.setLocale(companyLocale);
		restTemplate.put(restURL, sendOrderToClientDTO);
	}
}

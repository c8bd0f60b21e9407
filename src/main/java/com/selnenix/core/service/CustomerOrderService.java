/*
 * Wraps the remote customer-order REST endpoints so the rest of the application can read, create
 * and update orders through plain Java calls. Every method builds an absolute URL, passes it and
 * any body to the shared RestTemplate, and returns the converted response. No state is kept
 * besides that template. Reads use GET through getForObject, most writes use POST with the order
 * as the body, and the printing-status and send-order calls use PUT and return nothing. Two path
 * families are used: /api/v1/customerorders for the lookups that accept query parameters, and
 * /rest/customer-order for everything else.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderDetailsHtmlDTO;
import com.selnenix.core.dto.GetOrderItemDetailsHtmlDTO;
import com.selnenix.core.dto.GetShoppingCartMenuHtmlDTO;
import com.selnenix.core.dto.SendOrderDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.OrdersBarChartResponse;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.util.CommonUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerOrderService 
{
	/**
	 * Injected through setRestTemplate and shared by every method. It must be set before any other
	 * call, or each call fails with a NullPointerException. Its converters and error handler
	 * decide how bodies are mapped and how HTTP errors surface to callers.
	 */
	private RestTemplate restTemplate;
   
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

    public CustomerOrder findById(Integer id) throws Exception {
		
		// Plain concatenation, so id 42 gives .../customerorders/42 and a null id becomes the text
		// "null" in the path.
		String restURL = "https://api.shop-service.example/api/v1/customerorders/" + id;

		return restTemplate.getForObject(restURL, CustomerOrder.class);
	}
	
	public CustomerOrder findByTransId(String transID) throws Exception {
		
		// transID is appended to the path as given, with no query string.
		String restURL = "https://api.shop-service.example/rest/customer-order/transid/" + transID;

		return restTemplate.getForObject(restURL, CustomerOrder.class);
	}
	
	public CustomerOrder createCustomerOrder(CustomerOrder customerOrder) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer-order";
		
		// Returns the order the service sends back in reply, not the object passed in.
		return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
	}
	
	public CustomerOrder updateCustomerOrderOrderDateAndStatus(CustomerOrder customerOrder) {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/update-orderdate-status";
		
		// The order date and status come only from the endpoint path, since the whole order object
		// is still sent as the body.
		return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
	}
	
	/**
	 * Reads the same resource as findById but can ask the service to leave fields out. A null
	 * excludeFields adds no parameter. An empty string is still sent as excludeFields=, because
	 * only null is checked here, whereas findCustomerOrders skips blank text.
	 */
	public CustomerOrder findCustomerOrderByID(Integer customerOrderID, String excludeFields) throws Exception {
		
		String restURL = "https://api.shop-service.example/api/v1/customerorders/" + customerOrderID;
		
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		
	    if(excludeFields != null)
	    {
	    	params.add("excludeFields", excludeFields);
	    }

	    // build() is called without encode(), so the URI comes from the raw values. For id 42 and
	    // excludeFields "items" the result is .../customerorders/42?excludeFields=items.
	    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString())
	            .queryParams(params).build();

		// The built URI passes through CommonUtil.getDecodeUrl before the GET is sent.
		return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), CustomerOrder.class);
	}
	
	public CustomerOrder updateCustomerOrderPaymentGatewayReference(CustomerOrder customerOrder) {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/update-paymentgatewayreference";
		
		// The whole order is posted, and the endpoint path alone selects the
		// payment-gateway-reference update.
		return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
	}
	
	/**
	 * The reply is mapped with the raw DataTablesResponse class, so the CustomerOrder element type
	 * is not checked at runtime. The annotation silences the resulting unchecked-conversion
	 * warning.
	 */
	@SuppressWarnings("unchecked")
	public DataTablesResponse<CustomerOrder> findAll(DataTablesRequest dataTablesRequest) {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/find-all";
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public String findLastOrderDateByIdAndCustomerId(CustomerOrder customerOrder) 
	{
		// customerOrder must not be null, and both its id and its customer id go into the path.
		// For example, id 10 and customer 3 give .../customerorder/10/customer/3. The date comes
		// back as the service's text and is not parsed here.
		String restURL = "https://api.shop-service.example/rest/customer-order/get-last-orderdate/customerorder/" + customerOrder.getId() + "/customer/" + customerOrder.getCustomerId();
		
		return restTemplate.getForObject(restURL, String.class);	
	}
	
	public Collection<CustomerOrder> findAllNotPrintedAndProcessedOrdersByBranchId(Integer branchId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-all-processed-and-notprinted-orders/branch/" + branchId;
		
		// Arrays.asList wraps the returned array in a fixed-size list, so callers cannot add or
		// remove elements. A reply without a body makes getForObject return null, and
		// Arrays.asList then throws NullPointerException.
		return Arrays.asList(restTemplate.getForObject(restURL, CustomerOrder[].class));
	}
	
	/**
	 * chartType goes into the path unchanged. The three bar-chart methods differ only in whether a
	 * company or store id segment is appended after it.
	 */
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByAllCompanies(String chartType) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType;
		
		return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
	}
	
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByCompanyId(String chartType, Integer companyId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType + "/company/" + companyId;
		
		return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
	}
	
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByStoreId(String chartType, Integer storeId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType + "/store/" + storeId;
		
		return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
	}
	
	/**
	 * Uses the same raw-type mapping as findAll. The branch id goes in the path and the
	 * DataTablesRequest is the POST body.
	 */
	@SuppressWarnings("unchecked")
	public DataTablesResponse<CustomerOrder> findCustomerOrdersByBranchId(Integer branchId, DataTablesRequest dataTablesRequest)
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/branch/" + branchId;
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	@SuppressWarnings("unchecked")
	public DataTablesResponse<CustomerOrder> findCustomerOrdersByCompanyId(Integer companyId, DataTablesRequest dataTablesRequest)
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/company/" + companyId;
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	@SuppressWarnings("unchecked")
	public DataTablesResponse<CustomerOrder> findCustomerOrdersByCustomerId(Integer customerId, DataTablesRequest dataTablesRequest)
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/customer/" + customerId;
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public Collection<CustomerOrder> findCustomerOrdersByCustomerIdGetRequest(Integer customerId, Integer offset, Integer limit) throws Exception {
		
		// orderStatus is fixed to PROCESSED, and offset and limit are concatenated as text.
		// Customer 7, offset 20 and limit 10 give
		// .../customer/7?orderStatus=PROCESSED&offset=20&limit=10, and a null offset would be sent
		// as offset=null.
		String restURL = "https://api.shop-service.example/rest/customer-order/customer/" + customerId + "?orderStatus=PROCESSED&offset=" + offset + "&limit=" + limit;

		return Arrays.asList(restTemplate.getForObject(restURL, CustomerOrder[].class));
	}
	
	public BigDecimal getSubTotalByCustomerIdAndBranchId(Customer customer)
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/subtotal";
		
		// The whole Customer is posted and no id is placed in the URL, so the body is the only
		// input the service receives.
		return restTemplate.postForObject(restURL, customer, BigDecimal.class);
	}
	
	public String getLastOrderDateByCustomerIdAndBranchId(Integer customerId, Integer branchId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-last-orderdate/customer/" + customerId + "/branch/" + branchId;
		
		return restTemplate.getForObject(restURL, String.class);	
	}
	
	/**
	 * The three last-order-id lookups differ only in scope: a branch segment, a company segment,
	 * or none for all companies.
	 */
	public Integer getLastOrderIdByBranchId(Integer branchId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-last-orderid/branch/" + branchId;
		
		return restTemplate.getForObject(restURL, Integer.class);	
	}
	
	public Integer getLastOrderIdByCompanyId(Integer companyId) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-last-orderid/company/" + companyId;
		
		return restTemplate.getForObject(restURL, Integer.class);	
	}
	
	public Integer getLastOrderIdByAllCompanies() 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-last-orderid";
		
		return restTemplate.getForObject(restURL, Integer.class);	
	}
	
	/**
	 * The order id is sent twice, in the path and inside the DTO, along with both locales. The
	 * service returns ready-made HTML as a String.
	 */
	public String getShoppingCartMenuHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) 
	{
		String restURL = "https://api.shop-service.example/rest/customer-order/get-shoppingcartmenu-html/customer-order/" + customerOrderId;
		
		GetShoppingCartMenuHtmlDTO getShoppingCartMenuHtmlDTO = new GetShoppingCartMenuHtmlDTO();
		getShoppingCartMenuHtmlDTO.setCustomerOrderId(customerOrderId);
		getShoppingCartMenuHtmlDTO.setCustomerLocale(customerLocale);
		getShoppingCartMenuHtmlDTO.setCompanyLocale(companyLocale);
		
		return restTemplate.postForObject(restURL, getShoppingCartMenuHtmlDTO, String.class);	
	}
	
	public String getOrderDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) 
	{
		// Follows the same pattern as the shopping-cart-menu call, with its own DTO and endpoint.
		String restURL = "https://api.shop-service.example/rest/customer-order/get-orderdetails-html/customer-order/" + customerOrderId;
		
		GetOrderDetailsHtmlDTO getOrderDetailsHtmlDTO = new GetOrderDetailsHtmlDTO();
		getOrderDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
		getOrderDetailsHtmlDTO.setCustomerLocale(customerLocale);
		getOrderDetailsHtmlDTO.setCompanyLocale(companyLocale);
		
		return restTemplate.postForObject(restURL, getOrderDetailsHtmlDTO, String.class);	
	}
	
	public String getOrderItemDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) 
	{
		// Follows the same pattern again, for the order item details.
		String restURL = "https://api.shop-service.example/rest/customer-order/get-orderitemdetails-html/customer-order/" + customerOrderId;
		
		GetOrderItemDetailsHtmlDTO getOrderItemDetailsHtmlDTO = new GetOrderItemDetailsHtmlDTO();
		getOrderItemDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
		getOrderItemDetailsHtmlDTO.setCustomerLocale(customerLocale);
		getOrderItemDetailsHtmlDTO.setCompanyLocale(companyLocale);
		
		return restTemplate.postForObject(restURL, getOrderItemDetailsHtmlDTO, String.class);	
	}
	
    public boolean transIDExists(String transId) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/transid-exists/" + transId;

		// booleanValue needs a body, because unboxing a null Boolean from an empty reply throws
		// NullPointerException.
		return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
	}
    
    public boolean hasPlacedCustomerOrder(Integer customerId) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/has-placed-order/" + customerId;

		// Same unboxing rule as transIDExists: the reply must carry a Boolean.
		return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
	}
    
    public void updatePrintingStatusPrintedById(CustomerOrder customerOrder)
    {
    	String restURL = "https://api.shop-service.example/rest/customer-order/update-printingstatus-printed";
		
		// PUT returns no body, so the caller's object is not refreshed with the new printing
		// status.
		restTemplate.put(restURL, customerOrder);	
    }
	
	/**
	 * Copies all nine arguments unchanged into one SendOrderDTO and sends it with PUT. Nothing is
	 * returned, so success is known only from the absence of an exception.
	 */
	public void sendOrder(ShoppingCart shoppingCart, Company company, Branch branch, 
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod,
			String lastOrderDate, Locale companyLocale, Locale customerLocale) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer-order/send-order";
        
        SendOrderDTO sendOrderDTO = new SendOrderDTO();
        sendOrderDTO.setShoppingCart(shoppingCart);
        sendOrderDTO.setCompany(company);
        sendOrderDTO.setBranch(branch);
        sendOrderDTO.setCustomer(customer);
        sendOrderDTO.setCustomerOrder(customerOrder);
        sendOrderDTO.setPaymentMethod(paymentMethod);
        sendOrderDTO.setLastOrderDate(lastOrderDate);
        sendOrderDTO.setCompanyLocale(companyLocale);
        sendOrderDTO.setCustomerLocale(customerLocale);
        
        restTemplate.put(restURL, sendOrderDTO);
	}
	
	/**
	 * Builds an optional-filter query. Each numeric argument is added only when non-null, and each
	 * text argument only when StringUtils.hasText is true, so null, empty and whitespace-only text
	 * is left out.
	 */
	public Collection<CustomerOrder> findCustomerOrders(Integer offset, Integer limit, Integer companyID, Integer branchID, 
            Integer customerID, String transID, String orderByColumn, String order, String orderStatus,
            String orderConfirmationStatus, String orderType, String paymentType, String source,
            String fromDate, String toDate, String excludeFields) throws Exception {
		
		StringBuilder restURL = new StringBuilder("https://api.shop-service.example/api/v1/customerorders");
		
		// LinkedMultiValueMap keeps insertion order, so parameters appear in the order of the
		// checks below, with toDate ahead of fromDate. For example, offset 0, limit 20, branchID 5
		// and orderStatus "PROCESSED", with all else null, give
		// ?offset=0&limit=20&branchID=5&orderStatus=PROCESSED.
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		
		if(offset != null)
		{
			params.add("offset", String.valueOf(offset));
		}
		
		if(limit != null)
		{
			params.add("limit", String.valueOf(limit));
		}
		
		if(companyID!= null)
		{
			params.add("companyID", String.valueOf(companyID));
		}
		
		if(branchID!= null)
		{
			params.add("branchID", String.valueOf(branchID));
		}
		
		if(customerID!= null)
		{
			params.add("customerID", String.valueOf(customerID));
		}
		
		if(StringUtils.hasText(transID)) {
			
		    params.add("transID", transID);
		}
		
		if(StringUtils.hasText(orderByColumn))
		{
			params.add("orderByColumn", orderByColumn);
		}
		
		if(StringUtils.hasText(order))
		{
			params.add("order", order);
		}
		
		if(StringUtils.hasText(orderStatus))
		{
			params.add("orderStatus", orderStatus);
		}
		
		if(StringUtils.hasText(orderConfirmationStatus))
		{
			params.add("orderConfirmationStatus", orderConfirmationStatus);
		}
		
		if(StringUtils.hasText(orderType))
		{
			params.add("orderType", orderType);
		}
		
		if(StringUtils.hasText(paymentType))
		{
			params.add("paymentType", paymentType);
		}
		
		if(StringUtils.hasText(source))
		{
			params.add("source", source);
		}
        
        if(StringUtils.hasText(toDate)) {
			
		    params.add("toDate", toDate);
		}
        
        if(StringUtils.hasText(fromDate)) {
			
		    params.add("fromDate", fromDate);
		}
        
        if(StringUtils.hasText(excludeFields)) {
			
		    params.add("excludeFields", excludeFields);
		}
        
        // With no filters the map is empty, and the plain /api/v1/customerorders URL is requested.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString())
		        .queryParams(params).build();
        
		// Applies the same decode step as findCustomerOrderByID, and wraps the array reply in a
		// fixed-size list.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), CustomerOrder[].class));
	}
}

/*
 * Sends card purchases to the Spreedly REST API and checks whether an order was already charged
 * there. Each request authenticates with the branch's Spreedly environment key and access secret
 * as HTTP Basic credentials. makeTransactionWithPaymentMethodToken posts a JSON purchase for a
 * payment method token to the branch's gateway and wraps the returned transaction, or an error
 * text, in a CompletionHandlerSpreedly. isAlreadyProcessedOrderWithTransactionId lists the
 * gateway's transactions and looks for one whose order_id equals the order's transId. Both methods
 * build a new RestTemplate per call and store it in the shared field.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompletionHandlerIsAlreadyProcessedOrder;
import com.selnenix.core.model.CompletionHandlerSpreedly;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.paymentgateway.Spreedly;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.util.Util;

/**
 * Manages Spreedly.
 *
 */
public class SpreedlyService {
		
	/**
	 * Both Spreedly methods overwrite this field with a new RestTemplate before sending, so
	 * neither request uses a template given through setRestTemplate.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}	

	/**
	 * The header value is "Basic " followed by the Base64 of the UTF-8 bytes of "key:secret". The
	 * anonymous HttpHeaders subclass sets it in its instance initializer, and callers add Accept
	 * and Content-Type afterwards.
	 */
	private HttpHeaders createHeaders(final String environmentKey, final String accessKey) {
	    return new HttpHeaders() {
	        {	           
	            String auth = environmentKey + ":" + accessKey;
	            byte[] encodedAuth = Base64.encodeBase64( 
	               auth.getBytes(Charset.forName("UTF-8")) );
	            String authHeader = "Basic " + new String( encodedAuth );
	            set("Authorization", authHeader);
	        }
	    };
	}	
	
	public CompletionHandlerSpreedly makeTransactionWithPaymentMethodToken(String token, CustomerOrder customerOrder, Customer customer, Branch branch, Company company) {
	
		Spreedly spreedly  = branch.getSpreedly();		
		
		JSONObject transactionRequest = new JSONObject();
		JSONObject purchaseTransactionRequest = new JSONObject();
		// A JSONException here is only printed, so the request is still sent with the fields put
		// so far; if it happens before the last put, the body sent is just {}.
		try {
			transactionRequest.put("payment_method_token", token);
			// Amount is sent in minor units as a string, rounded as the total is shown (half even,
			// on its double): a subtotal of 16.759999999999998 is sent as "1676".
			transactionRequest.put("amount", String.valueOf(new BigDecimal(customerOrder.getSubTotal().doubleValue()).multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue()));
			transactionRequest.put("currency_code", Util.getCompanyCurrency(company));
			transactionRequest.put("order_id", customerOrder.getTransId());
			transactionRequest.put("email", customer.getEmail());
			purchaseTransactionRequest.put("transaction", transactionRequest);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpHeaders requestHeaders = createHeaders(spreedly.getEnvironmentKey(), spreedly.getAccessSecret());
		requestHeaders.setAccept(Collections.singletonList(
				new MediaType("application", "json")));
		requestHeaders.setContentType(new MediaType("application", "json"));
		HttpEntity<String> httpRequest = new HttpEntity<String>(purchaseTransactionRequest.toString(), requestHeaders);
		try {
			// A new template's default factory is a SimpleClientHttpRequestFactory, which is why
			// the cast holds. The connect timeout is 64000 ms, that is 64 seconds; no read timeout
			// is set here.
			restTemplate = new RestTemplate();
			SimpleClientHttpRequestFactory rh = (SimpleClientHttpRequestFactory) restTemplate.getRequestFactory();
			rh.setConnectTimeout(64000);
			// The branch's gateway token chooses the gateway: a token abc gives
			// .../v1/gateways/abc/purchase.json.
			final String url = "https://core.spreedly.com/v1/gateways/" + spreedly.getPaymentGatewayToken() + "/purchase.json";
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpRequest, String.class);
			if (response != null) {
				JSONObject transaction = new JSONObject();
				String msg = "";
				// If the body has a transaction but no response.message, transaction keeps the
				// value read at the previous step and msg stays empty, so success is still
				// reported, with an empty message.
				try {
					JSONObject result = new JSONObject(response.getBody());
					transaction = result.getJSONObject("transaction");
					JSONObject reponse = transaction.getJSONObject("response");
					if (reponse.getString("message") != null) msg = reponse.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// transaction starts as an empty object, so length() is 0 when parsing failed
				// before the transaction was read, or when it had no keys; only then is the second
				// argument false.
				return (transaction.length() > 0) ? new CompletionHandlerSpreedly(transaction, true, null, msg)
													: new CompletionHandlerSpreedly(null, false, null, "");
			}
			return new CompletionHandlerSpreedly(null, false, null, "");
		} catch (HttpClientErrorException e) {
			e.printStackTrace();
			String statusCode = "";
			HttpStatus status = e.getStatusCode();
			if (status.value() == 401) statusCode = "Unable to authenticate using the given environment_key and access_token.";
			else if (status.value() == 402) statusCode = "Your environment has not been activated for real transactions with real payment methods.";
			else if (status.value() == 404) statusCode = "Unable to find the specified gateway.";
			else if (status.value() == 408) statusCode = "408 Request Timeout";
			else if (status.value() == 422) statusCode = "You may not change the gateway_type of a gateway.";
			else if (status.value() == 429) statusCode = "429 Too Many Requests";
			else if (status.value() == 503) statusCode = "503 Service Unavailable";
			// e.getCause() may be null, giving an Error with no cause. The text handed back is the
			// mapped status text, not the exception message.
			return new CompletionHandlerSpreedly(null, false, new Error(e.getCause()), statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			return new CompletionHandlerSpreedly(null, false, new Error(e.getCause()), e.getMessage());
		}
	}
	
	/**
	 * The first constructor argument is 1 when a matching transaction has succeeded equal to
	 * "true" in any letter case, and 2 when it matches with any other value. It is 0 when nothing
	 * matches, and null after a JSON or HTTP failure.
	 */
	public CompletionHandlerIsAlreadyProcessedOrder isAlreadyProcessedOrderWithTransactionId(String token, CustomerOrder customerOrder, Customer customer, Branch branch) {		
	
		boolean isAlreadyProcessedOrder = false;
			
		Spreedly spreedly  = branch.getSpreedly();	
	
		HttpHeaders requestHeaders = createHeaders(spreedly.getEnvironmentKey(), spreedly.getAccessSecret());
		requestHeaders.setAccept(Collections.singletonList(
				new MediaType("application", "json")));
		requestHeaders.setContentType(new MediaType("application", "json"));
		try {
			restTemplate = new RestTemplate();
			// Transactions come back newest first because of order=desc, so the first match in the
			// loop is the most recent transaction for that order.
			ResponseEntity<String> transactionResponse = restTemplate.exchange("https://core.spreedly.com/v1/gateways/" + spreedly.getPaymentGatewayToken() + "/transactions.json" + "?order=desc", HttpMethod.GET, new HttpEntity<>(requestHeaders), String.class);

			if (transactionResponse != null) {
				JSONObject transactionResult = new JSONObject(transactionResponse.getBody());
				String orderStatus = "";
				String msg = "";
				JSONArray Jarray;
				try {
					Jarray = transactionResult.getJSONArray("transactions");
					// orderStatus is overwritten for each transaction visited, so after the break
					// it holds the matching one's succeeded value; without a match it is not used.
					for(int i=0 ; i < Jarray.length(); i++){
						JSONObject transactionMap = Jarray.getJSONObject(i);
						orderStatus = transactionMap.getString("succeeded");
						transactionMap.getString("state");
						if (transactionMap.getString("order_id") != null) {
							String orderId = transactionMap.getString("order_id");
				            // An empty order_id never counts as a match, even if the order's
				            // transId is also empty.
				            if (orderId.length() > 0 && (orderId.equals(customerOrder.getTransId()))) {
				            	isAlreadyProcessedOrder = true;
				            	JSONObject reponse = transactionMap.getJSONObject("response");
								if (reponse.getString("message") != null) msg = reponse.getString("message");
								break;
				            }
						}							
					}
				} catch (JSONException e) {
						e.printStackTrace();
						return new CompletionHandlerIsAlreadyProcessedOrder(null, false, new Error(e.getCause()), e.getMessage());
				}						
				// For example, a match with succeeded "true" gives 1 and one with "false" gives 2,
				// each with its response message; no match gives 0, still with true and an empty
				// message.
				return (isAlreadyProcessedOrder) ? Boolean.valueOf(orderStatus) ? new CompletionHandlerIsAlreadyProcessedOrder(1, true, null, msg)
							: !Boolean.valueOf(orderStatus) ? new CompletionHandlerIsAlreadyProcessedOrder(2, true, null, msg)
								: new CompletionHandlerIsAlreadyProcessedOrder(0, true, null, msg)
						: new CompletionHandlerIsAlreadyProcessedOrder(0, true, null, msg);		
			}
			return new CompletionHandlerIsAlreadyProcessedOrder(0, false, null, "");
			
		} catch (HttpClientErrorException e) {
			e.printStackTrace();
			return new CompletionHandlerIsAlreadyProcessedOrder(null, false, new Error(e.getCause()), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return new CompletionHandlerIsAlreadyProcessedOrder(null, false, new Error(e.getCause()), e.getMessage());
		}
	}
}

/*
 * Delegates payment-method rules to a remote service: a minimum-amount check, applying a surcharge
 * to an order, and filtering method collections by order type, collection or delivery. Methods
 * that need more than one input wrap them in a DTO before POSTing, while the collection and
 * delivery filters post the collection itself and read back a PaymentMethod array. No rule is
 * evaluated locally, and the RestTemplate must be injected first.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.ChargeSurchargeDTO;
import com.selnenix.core.dto.CheckMinimumAmountDTO;
import com.selnenix.core.dto.GetPaymentMethodsByOrderTypeDTO;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodRuleService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public boolean checkMinimumAmount(BigDecimal value, PaymentMethod paymentMethod) {
        
        CheckMinimumAmountDTO checkMinimumAmountDTO = new CheckMinimumAmountDTO();
        checkMinimumAmountDTO.setValue(value);
        checkMinimumAmountDTO.setPaymentMethod(paymentMethod);
        
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod-rule/check-min-amount";
        // Unboxing the Boolean reply means an empty body throws NullPointerException rather than
        // returning false.
        return restTemplate.postForObject(restURL, checkMinimumAmountDTO, Boolean.class).booleanValue();
    }
    
    public CustomerOrder chargeSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
        
        ChargeSurchargeDTO chargeSurchargeDTO = new ChargeSurchargeDTO();
        chargeSurchargeDTO.setCustomerOrder(customerOrder);
        chargeSurchargeDTO.setPaymentMethod(paymentMethod);
        
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod-rule/charge-surcharge";
        // The result is a CustomerOrder deserialized from the response; this method does not
        // change the passed order, so callers must use the returned one to see the surcharge.
        return restTemplate.postForObject(restURL, chargeSurchargeDTO, CustomerOrder.class);
    }
    
    public Collection<PaymentMethod> getPaymentMethodsByOrderType(Collection<PaymentMethod> paymentMethods, String orderType) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod-rule/get-paymentmethods-by-ordertype";
        GetPaymentMethodsByOrderTypeDTO getPaymentMethodsByOrderTypeDTO = new GetPaymentMethodsByOrderTypeDTO();
        getPaymentMethodsByOrderTypeDTO.setPaymentMethods(paymentMethods);
        getPaymentMethodsByOrderTypeDTO.setOrderType(orderType);
        // Arrays.asList gives a fixed-size list backed by the response array, so add or remove on
        // the result throws UnsupportedOperationException.
        return Arrays.asList(restTemplate.postForObject(restURL, getPaymentMethodsByOrderTypeDTO, PaymentMethod[].class));
    }
    
    public Collection<PaymentMethod> getCollectionPaymentMethods(Collection<PaymentMethod> paymentMethods) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod-rule/get-collection-paymentmethods";
        // Sends the collection itself as the body, with no DTO, because no order type is involved.
        return Arrays.asList(restTemplate.postForObject(restURL, paymentMethods, PaymentMethod[].class));
    }
    
    public Collection<PaymentMethod> getDeliveryPaymentMethods(Collection<PaymentMethod> paymentMethods) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod-rule/get-delivery-paymentmethods";
        return Arrays.asList(restTemplate.postForObject(restURL, paymentMethods, PaymentMethod[].class));
    }
}

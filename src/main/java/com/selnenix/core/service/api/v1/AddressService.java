/*
 * Wraps the remote address endpoints of the v1 API so callers work with Address objects instead of
 * HTTP. Each method builds a URL under /api/v1/addresses. Every method except deletion sends that
 * URL through the injected RestTemplate, which converts request wrappers and JSON responses.
 * Deletion instead opens its own Apache HttpClient per call and reports the raw status code.
 * setRestTemplate must be called first; until then the field is null and every RestTemplate-based
 * method throws NullPointerException.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Address;
import com.selnenix.core.request.api.v1.CreateAddressRequest;
import com.selnenix.core.request.api.v1.UpdateAddressRequest;

import java.util.Arrays;
import java.util.Collection;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.web.client.RestTemplate;

public class AddressService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * <strong>Get Address Details</strong>
     *
     * @param addressID
     * @return
     */
    public Address findAddressByID(Integer addressID) {
        String restURL = "https://api.vendor-platform.example/api/v1/addresses/" + addressID;
        return restTemplate.getForObject(restURL, Address.class);
    }

    /**
     * <strong>Create Address</strong>
     *
     * @param address
     * @return
     * @throws Exception
     */
    public Address createAddress(Address address) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/addresses";
        CreateAddressRequest createAddressRequest = new CreateAddressRequest();
        createAddressRequest.setAddress(address);
        return restTemplate.postForObject(restURL, createAddressRequest, Address.class);
    }

    /**
     * <strong>Delete Address</strong>
     *
     * @param addressID
     * @return
     * @throws Exception
     */
    public Integer deleteAddressByID(Integer addressID) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/addresses/" + addressID;
        // The client and response are both closed by try-with-resources, response first. An error
        // status such as 404 comes back as the returned code rather than as an exception, because
        // HttpClient does not throw on status.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpDelete httpDelete = new HttpDelete(restURL);
            httpDelete.setHeader("Content-Type", "application/json");
            try (CloseableHttpResponse response = client.execute(httpDelete)) {
                return response.getStatusLine().getStatusCode();
            }
        }
    }

    /**
     * <strong>Update Address Details</strong>
     *
     * @param address
     * @throws Exception
     */
    public void updateAddress(Address address) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/addresses";
        UpdateAddressRequest updateAddressRequest = new UpdateAddressRequest();
        // The PUT goes to the collection URL with no ID in the path, so the record can only be
        // identified by the address inside the wrapper.
        updateAddressRequest.setAddress(address);
        restTemplate.put(restURL, updateAddressRequest, Address.class);
    }

    /**
     * <strong>Find Addresses</strong>
     *
     * @param offset
     * @param limit
     * @param customerID
     * @return
     * @throws Exception
     */
    public Collection<Address> findAddresses(Integer offset, Integer limit, Integer customerID) throws Exception {
        // Arguments enter the query in a different order than declared: findAddresses(0, 20, 7)
        // builds ...addresses?customerID=7&limit=20&offset=0, and a null argument appears as the
        // text "null".
        String restURL = "https://api.vendor-platform.example/api/v1/addresses?customerID=" + customerID + "&limit=" + limit + "&offset=" + offset;
        // Arrays.asList wraps the returned array in a fixed-size list, so callers cannot add or
        // remove elements.
        return Arrays.asList(restTemplate.getForObject(restURL, Address[].class));
    }
}

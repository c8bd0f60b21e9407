/*
 * Maps allergy lookup, creation, update and deletion onto the /api/v1/allergies resource through
 * the injected RestTemplate, which must be set before any call. Single-record requests put the ID
 * in the path. The company lookup builds its query with UriComponentsBuilder and passes the URI
 * through CommonUtil.getDecodeUrl before sending. Create and update wrap the Allergy in a request
 * object, and update uses exchange so it can return the server's copy.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Allergy;
import com.selnenix.core.request.api.v1.CreateAllergyRequest;
import com.selnenix.core.request.api.v1.UpdateAllergyRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class AllergyService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * <strong>Get Allergy Details by ID</strong>
     *
     * @param allergyID
     * @return
     */
    public Allergy findAllergyByID(Integer allergyID) {
        String restURL = "https://api.vendor-platform.example/api/v1/allergies/" + allergyID;
        return restTemplate.getForObject(restURL, Allergy.class);
    }

    /**
     * <strong>Get Allergy Details by Company ID</strong>
     *
     * @param companyId
     * @return
     * @throws Exception
     */
    public Collection<Allergy> findAllergiesByCompanyID(Integer companyId) throws Exception {
        StringBuilder restURL = new StringBuilder("https://api.vendor-platform.example/api/v1/allergies");
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // String.valueOf turns a null companyId into "null", so companyId 12 yields
        // ...allergies?companyID=12 and null yields companyID=null.
        params.add("companyID", String.valueOf(companyId));
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
                .build();
        return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Allergy[].class));
    }

    /**
     * <strong>Create Allergy</strong>
     *
     * @param allergy
     * @return
     */
    public Allergy createAllergy(Allergy allergy) {
        StringBuilder restURL = new StringBuilder("https://api.vendor-platform.example/api/v1/allergies");
        CreateAllergyRequest createAllergyRequest = new CreateAllergyRequest();
        createAllergyRequest.setAllergy(allergy);
        return restTemplate.postForObject(restURL.toString(), createAllergyRequest, Allergy.class);
    }

    /**
     * <strong>Update allergy</strong>
     *
     * @param allergy
     * @return
     */
    public Allergy updateAllergy(Allergy allergy) {
        // The ID is read from the allergy itself, so a null allergy throws NullPointerException
        // here before any request is made.
        String restURL = "https://api.vendor-platform.example/api/v1/allergies/" + allergy.getId();
        UpdateAllergyRequest updateAllergyRequest = new UpdateAllergyRequest();
        updateAllergyRequest.setAllergy(allergy);
        HttpEntity<UpdateAllergyRequest> httpEntity = new HttpEntity<>(updateAllergyRequest);
        // exchange is used rather than put because put returns nothing; this way the response
        // body, converted to Allergy, is handed back.
        ResponseEntity<Allergy> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity,
                Allergy.class);
        return response.getBody();
    }

    /**
     * <strong>Delete Allergy by ID</strong>
     *
     * @param allergyID
     */
    public void deleteAllergyByID(Integer allergyID) {
        String restURL = "https://api.vendor-platform.example/api/v1/allergies/" + allergyID;
        // Unlike AddressService's delete, nothing is returned; with RestTemplate's default error
        // handler, an error status surfaces as an exception.
        restTemplate.delete(restURL);
    }
}

/*
 * Exposes the /api/v1/companies resource and its branches and companylocales sub-resources through
 * an injected RestTemplate, which must be set before any call. Reads build the URL by string
 * concatenation and convert the JSON body into model objects, or into arrays wrapped as fixed-size
 * lists. Writes wrap the model in a Create or Update request object, and updateCompany uses
 * exchange with PUT so it can return the server's result. Locale calls put the company ID in the
 * path, taken either from the argument or from the locale itself.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.request.api.v1.CreateCompanyLocaleRequest;
import com.selnenix.core.request.api.v1.CreateCompanyRequest;
import com.selnenix.core.request.api.v1.UpdateCompanyRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CompanyService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * <strong>Find Branches in the Company by Company ID</strong>
     *
     * @param companyID
     * @param offset
     * @param limit
     * @return
     */
    public Collection<Branch> findBranchesByCompanyID(Integer companyID, Integer offset, Integer limit) {
        // Offset comes before limit in the query: findBranchesByCompanyID(3, 0, 10) requests
        // .../companies/3/branches?offset=0&limit=10.
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyID + "/branches?offset=" + offset + "&limit="
                + limit;
        return Arrays.asList(restTemplate.getForObject(restURL, Branch[].class));
    }

    /**
     * <strong>Get Company Details by Company ID</strong>
     *
     * @param companyID
     * @return
     */
    public Company findCompanyByID(Integer companyID) {
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyID;
        return restTemplate.getForObject(restURL, Company.class);
    }

    /**
     * <strong>Create Company</strong>
     *
     * @param company
     * @param countryID
     * @return
     */
    public Company createCompany(Company company, Integer countryID) {
        String restURL = "https://api.vendor-platform.example/api/v1/companies";
        CreateCompanyRequest createCompanyRequest = new CreateCompanyRequest();
        createCompanyRequest.setCompany(company);
        return restTemplate.postForObject(restURL, createCompanyRequest, Company.class);
    }

    /**
     * <strong>Update Company information</strong>
     *
     * @param company
     * @param countryID
     * @return
     */
    public Company updateCompany(Company company, Integer countryID) {
        String restURL = "https://api.vendor-platform.example/api/v1/companies";
        UpdateCompanyRequest updateCompanyRequest = new UpdateCompanyRequest();
        updateCompanyRequest.setCompany(company);
        // The PUT goes to the collection URL without an ID, so the company in the body identifies
        // the record. exchange returns the full response, so the converted body can be passed
        // back.
        HttpEntity<UpdateCompanyRequest> httpEntity = new HttpEntity<>(updateCompanyRequest);
        ResponseEntity<Company> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity, Company.class);
        return response.getBody();
    }

    /**
     * <strong>Delete Company</strong>
     *
     * @param companyID
     */
    public void deleteCompanyByID(Integer companyID) {
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyID;
        // Nothing is returned; under RestTemplate's default error handler, an error status from
        // the server surfaces as an exception.
        restTemplate.delete(restURL);
    }

    /**
     * <strong>Find Companies with limit and offset</strong>
     *
     * @param offset
     * @param limit
     * @return
     */
    public Collection<Company> findComapnies(Integer offset, Integer limit) {
        String restURL = "https://api.vendor-platform.example/api/v1/companies?offset=" + offset + "&limit=" + limit;
        // findComapnies(20, 10) requests ...companies?offset=20&limit=10, and the returned array
        // becomes a fixed-size list.
        return Arrays.asList(restTemplate.getForObject(restURL, Company[].class));
    }

    /**
     * <strong>Find Company Locale by Company ID and default</strong>
     *
     * @param companyId
     * @param isdefault
     * @return
     */
    public Collection<CompanyLocale> findCompanyLocale(Integer companyId, Boolean isdefault) {
        // A null isdefault is concatenated as default=null, while true or false appear literally.
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyId + "/companylocales?default=" + isdefault;
        return Arrays.asList(restTemplate.getForObject(restURL, CompanyLocale[].class));
    }

    /**
     * <strong>Create Company Locale</strong>
     *
     * @param companyLocale
     * @return
     */
    public CompanyLocale createCompanyLocale(CompanyLocale companyLocale) {
        // The path uses the locale's own company ID, so it must be set on the locale before the
        // call; a null ID yields .../companies/null/companylocales.
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyLocale.getCompanyId() + "/companylocales";
        CreateCompanyLocaleRequest createCompanyLocaleRequest = new CreateCompanyLocaleRequest();
        createCompanyLocaleRequest.setCompanyLocale(companyLocale);
        return restTemplate.postForObject(restURL, createCompanyLocaleRequest, CompanyLocale.class);
    }

    /**
     * <strong>Delete Company Locale by Company ID</strong>
     *
     * @param companyId
     */
    public void deleteCompanyLocalesByCompanyId(Integer companyId) {
        // One DELETE targets the company's whole companylocales collection rather than a single
        // locale.
        String restURL = "https://api.vendor-platform.example/api/v1/companies/" + companyId + "/companylocales";
        restTemplate.delete(restURL);
    }
}

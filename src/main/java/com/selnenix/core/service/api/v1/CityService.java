package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.City;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

/**
 * Read-only city lookups filtered by company, country or both; the RestTemplate must be set first.
 */
public class CityService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * <strong>Get Cities from Company</strong>
     *
     * @param companyID
     * @return
     * @throws Exception
     */
    public Collection<City> getCitiesFromCompany(int companyID) throws Exception {
        // The ID is a primitive int, so a filter is always sent; zero is sent as companyID=0.
        String restURL = "https://api.vendor-platform.example/api/v1/cities?companyID=" + companyID;
        return Arrays.asList(restTemplate.getForObject(restURL, City[].class));
    }

    /**
     * <strong>Get Cities from Country</strong>
     *
     * @param countryID
     * @return
     * @throws Exception
     */
    public Collection<City> getCitiesFromCountry(int countryID) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/cities?countryID=" + countryID;
        return Arrays.asList(restTemplate.getForObject(restURL, City[].class));
    }

    /**
     * <strong>Get Cities from Country and Company</strong>
     *
     * @param countryID
     * @param companyID
     * @return
     * @throws Exception
     */
    public Collection<City> getCitiesFromCountryAndCompany(int countryID, int companyID) throws Exception {
        // Both filters are sent together, so the result is cities matching the country and the
        // company.
        String restURL = "https://api.vendor-platform.example/api/v1/cities?countryID=" + countryID + "&companyID=" + companyID;
        return Arrays.asList(restTemplate.getForObject(restURL, City[].class));
    }
}

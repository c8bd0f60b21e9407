package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Country;
import com.selnenix.core.model.ZipCode;
import com.selnenix.core.model.ZipCode2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 *<p>
 * Calling the API will generate the following modules: Get Country By ID,
 * Get Countries, Get City By ID, Get Cities, Get Area By ID, Get Areas,
 * Get Zip Code By ID, Get Zip Codes, Get Zip Code (2) By ID and Get Zip Codes (2)
 */
public class GeoDatabaseService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * <p>
	 * Get Country By ID
	 * <p>
	 * @param countryID
	 * @return
	 */
	public Country findCountryByID(Integer countryID){
		String restURL = "https://api.shop-platform.example/api/v1/countries/" + countryID;
		return restTemplate.getForObject(restURL, Country.class);
	}
	
	/**
	 * <p>
	 * Get Countries
	 * <p>
	 * @param params
	 * @return
	 */
	public Collection<Country> findCountries(MultiValueMap<String, String> params){
		// The caller's params map is sent as the query unchanged; the service adds no filters or
		// defaults of its own.
		String restURL = "https://api.shop-platform.example/api/v1/countries";
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		// An empty response body gives a null array, which makes Arrays.asList throw
		// NullPointerException.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Country[].class));		
	}
	
	/**
	 * <p>
	 * Get City By ID
	 * <p>
	 * @param cityID
	 * @return
	 */
	public City findCityByID(Integer cityID){
		String restURL = "https://api.shop-platform.example/api/v1/cities/" + cityID;
		return restTemplate.getForObject(restURL, City.class);
	}	
	
	/**
	 * <p>
	 * Get Cities
	 * <p>
	 * @param params
	 * @return
	 */
	public Collection<City> findCities(MultiValueMap<String, String> params){
		String restURL = "https://api.shop-platform.example/api/v1/cities";
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), City[].class));		
	}

	/**
	 * <p>
	 * Get Area By ID
	 * <p>
	 * @param areaID
	 * @return
	 */
	public Area findAreaByID(Integer areaID){
		String restURL = "https://api.shop-platform.example/api/v1/areas/" + areaID;
		return restTemplate.getForObject(restURL, Area.class);
	}
	
	/**
	 * <p>
	 * Get Areas
	 * <p>
	 * @param params
	 * @return
	 */
	public Collection<Area> findAreas(MultiValueMap<String, String> params){
		String restURL = "https://api.shop-platform.example/api/v1/areas";
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Area[].class));		
	}
	
	/**
	 * <p>
	 * Get Zip Code By ID
	 * <p>
	 * @param zipcodeID
	 * @return
	 */
	public ZipCode findZipCodeByID(Integer zipcodeID){
		String restURL = "https://api.shop-platform.example/api/v1/zipcodes/" + zipcodeID;
		return restTemplate.getForObject(restURL, ZipCode.class);
	}
	
	/**
	 * <p>
	 * Get Zip Codes
	 * <p>
	 * @param params
	 * @return
	 */
	public Collection<ZipCode> findZipCodes(MultiValueMap<String, String> params){
		String restURL = "https://api.shop-platform.example/api/v1/zipcodes";
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), ZipCode[].class));		
	}
	
	/**
	 * <p>
	 * Get Zip Code (2) By ID
	 * <p> 
	 * @param zipcode2ID
	 * @return
	 */
	public ZipCode2 findZipCode2ByID(Integer zipcode2ID){
		// The path segment is zipcodes2, distinct from zipcodes used for ZipCode.
		String restURL = "https://api.shop-platform.example/api/v1/zipcodes2/" + zipcode2ID;
		return restTemplate.getForObject(restURL, ZipCode2.class);
	}
	
	/**
	 * <p>
	 * Get Zip Codes (2)
	 * <p> 
	 * @param params
	 * @return
	 */
	public List<String> findZipCodes2(MultiValueMap<String, String> params){
		String restURL = "https://api.shop-platform.example/api/v1/zipcodes2";
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		// Unlike the other lookups, this endpoint is read as plain strings rather than ZipCode2
		// objects.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), String[].class));		
	}
}

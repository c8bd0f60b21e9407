package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.request.api.v1.CreateDeliveryZoneRequest;
import com.selnenix.core.request.api.v1.UpdateDeliveryZoneRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <p>
 * Calling the API will generate the following modules: Get Delivery Zone By 
 * ID, Get Delivery Zones, Add Delivery Zone, Update Delivery Zone and Delete 
 * Delivery Zone by ID
 */
public class DeliveryZoneService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
		
	/**
	 * <p>
	 * Get Delivery Zone By ID
	 * <p>
	 * @param deliveryZoneID
	 * @return
	 */
	public DeliveryZone findDeliveryZoneByID(Integer deliveryZoneID){
		String restURL = "https://api.shop-platform.example/api/v1/deliveryzones/" + deliveryZoneID;
		return restTemplate.getForObject(restURL, DeliveryZone.class);
	}
	
	/**
	 * <p>
	 * Get Delivery Zones
	 * <p>
	 * @param offset
	 * @param limit
	 * @param type
	 * @param branchID
	 * @param zipcode
	 * @param latitude
	 * @param longitude
	 * @param city
	 * @param cityName1
	 * @param cityName2
	 * @param cityName3
	 * @param area
	 * @param areaName1
	 * @param areaName2
	 * @param areaName3
	 * @param zipcode2
	 * @return
	 * @throws Exception
	 */
	public Collection<DeliveryZone> findDeliveryZones(Integer offset, Integer limit, String type,
			Integer branchID, String zipcode, String latitude,String longitude, String city,
			String cityName1, String cityName2, String cityName3, String area, String areaName1,
			String areaName2, String areaName3, String zipcode2) throws Exception {
		
		StringBuilder restURL = new StringBuilder("https://api.shop-platform.example/api/v1/deliveryzones");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// Paging is sent only when both offset and limit are given; one without the other is
		// dropped.
		if (offset != null && limit != null){
			params.add("offset", String.valueOf(offset));
			params.add("limit", String.valueOf(limit));
			
		}
		// hasText skips null, empty and whitespace-only values, so those filters never reach the
		// server.
		if (StringUtils.hasText(type)){
			params.add("type", type);
		}		
		if (branchID != null){
			params.add("branchID", String.valueOf(branchID));
		}	
		if (StringUtils.hasText(zipcode)){
			params.add("zipcode", zipcode);
		}
		if (StringUtils.hasText(latitude)){
			params.add("latitude", latitude);
		}
		if (StringUtils.hasText(longitude)){
			params.add("longitude", longitude);
		}
		if (StringUtils.hasText(city)){
			params.add("city", city);
		}
		if (StringUtils.hasText(cityName1)){
			params.add("cityName1", cityName1);
		}
		if (StringUtils.hasText(cityName2)){
			params.add("cityName2", cityName2);
		}
		if (StringUtils.hasText(cityName3)){
			params.add("cityName3", cityName3);
		}
		if (StringUtils.hasText(area)){
			params.add("area", area);
		}
		if (StringUtils.hasText(areaName1)){
			params.add("areaName1", areaName1);
		}
		if (StringUtils.hasText(areaName2)){
			params.add("areaName2", areaName2);
		}
		if (StringUtils.hasText(areaName3)){
			params.add("areaName3", areaName3);
		}
		if (StringUtils.hasText(zipcode2)){
			params.add("zipcode2", zipcode2);
		}
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL.toString())
				.queryParams(params)
				.build();
		// The URI is decoded through CommonUtil before sending, unlike the plain toUri calls in
		// other services; an empty body yields a null array and a NullPointerException from
		// Arrays.asList.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), DeliveryZone[].class));				
	}
		
	/**
	 * <p>
	 * Add Delivery Zone
	 * <p>
	 * @param deliveryZone
	 * @return
	 */
	public DeliveryZone createDeliveryZone(DeliveryZone deliveryZone){
		String restURL = "https://api.shop-platform.example/api/v1/deliveryzones";
		CreateDeliveryZoneRequest createDeliveryZoneRequest = new CreateDeliveryZoneRequest();
		createDeliveryZoneRequest.setDeliveryZone(deliveryZone);
		return restTemplate.postForObject(restURL, createDeliveryZoneRequest, DeliveryZone.class);
	}
		
	/**
	 * <p>
	 * Update Delivery Zone
	 * <p>
	 * @param deliveryZone
	 */
	public void updateDeliveryZone(DeliveryZone deliveryZone){
		String restURL = "https://api.shop-platform.example/api/v1/deliveryzones";
		UpdateDeliveryZoneRequest updateDeliveryZoneRequest = new UpdateDeliveryZoneRequest();
		updateDeliveryZoneRequest.setDeliveryZone(deliveryZone);
		// The response type argument is passed as a URI variable, not a response type; put returns
		// nothing.
		restTemplate.put(restURL, updateDeliveryZoneRequest, DeliveryZone.class);
	}
		
	/**
	 * <p>
	 * Delete Delivery Zone By ID
	 * <p>
	 * @param deliveryZoneID
	 */
	public void deleteDeliveryZoneByID(Integer deliveryZoneID){
		// A null ID produces the path segment "null".
		String restURL = "https://api.shop-platform.example/api/v1/deliveryzones/" + deliveryZoneID;
		restTemplate.delete(restURL);
	}	
}

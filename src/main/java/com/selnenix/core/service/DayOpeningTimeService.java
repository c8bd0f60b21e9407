/*
 * Calls the remote day-opening-time endpoints for single and batch inserts and updates of time
 * slots, deletion of a slot, and lookups of opening times. Each method posts or gets through the
 * injected RestTemplate and returns what the service sends back. Batch and lookup replies arrive
 * as arrays and are wrapped as fixed-size lists.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class DayOpeningTimeService 
{
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) 
	{
		this.restTemplate = restTemplate;
	}
	
	public DayTimeSlot insertDayTimeSlot(DayTimeSlot dayTimeSlot) 
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/insert-daytimeslot";
		
		return restTemplate.postForObject(restURL, dayTimeSlot, DayTimeSlot.class);
	}
	
	/**
	 * The whole DayOpeningTime is posted and no id is placed in the URL, so the body is the only
	 * input. findDayOpeningTimesByBranchIdAndOrderType works the same way.
	 */
	public Collection<DayOpeningTime> insertDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime)
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/insert-dayopeningtimes-by-branchid-and-ordertype";
		
		return Arrays.asList(restTemplate.postForObject(restURL, dayOpeningTime, DayOpeningTime[].class));
	}
	
	public Collection<DayTimeSlot> insertDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots)
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/insert-daytimeslots";
		
		// The collection goes out as one request body in a single call. The reply array is wrapped
		// with Arrays.asList, so the result cannot be resized.
		return Arrays.asList(restTemplate.postForObject(restURL, dayTimeSlots, DayTimeSlot[].class));
	}
	
	public DayTimeSlot updateDayTimeSlot(DayTimeSlot dayTimeSlot) 
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/update-daytimeslot";
		
		return restTemplate.postForObject(restURL, dayTimeSlot, DayTimeSlot.class);
	}
	
	public Collection<DayTimeSlot> updateDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots)
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/update-daytimeslots";
		
		return Arrays.asList(restTemplate.postForObject(restURL, dayTimeSlots, DayTimeSlot[].class));
	}
	
	public boolean deleteDayTimeSlot(Integer dayTimeSlotId)
	{
		// Deletion is requested with a GET to a delete path. The reply is unboxed, so a missing
		// body throws NullPointerException.
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/delete-timeslot/" + dayTimeSlotId;
		
		return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
	}
	
	public Collection<DayOpeningTime> findDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime)
	{
		String restURL = "https://api.shop-service.example/rest/dayopeningtime/find-dayopeningtimes-by-branchid-and-ordertype";
		
		return Arrays.asList(restTemplate.postForObject(restURL, dayOpeningTime, DayOpeningTime[].class));
	}
}

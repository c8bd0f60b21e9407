/*
 * Forwards user management to remote REST endpoints: lookup, insert, update, delete, paged
 * listing, role listing, login check and username check. Each method makes one call through the
 * shared RestTemplate, which must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Role;
import com.selnenix.core.model.User;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class UserService {
	
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public User findById(Integer id) {
		String restURL = "https://api.menuapp.example/rest/user/" + id;
		return restTemplate.getForObject(restURL, User.class);
	}
	
	public User insert(User user) {
		String restURL = "https://api.menuapp.example/rest/user";
		return restTemplate.postForObject(restURL, user, User.class);
	}
	
	public User update(User user) {
		String restURL = "https://api.menuapp.example/rest/user/update";
		return restTemplate.postForObject(restURL, user, User.class);
	}
	
	/**
	 * A GET with the id at the end of the path deletes the user; the Boolean reply is unboxed to
	 * the primitive return value.
	 */
	public boolean delete(Integer id) {
		String restURL = "https://api.menuapp.example/rest/user/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	public DataTablesResponse<User> findAll(DataTablesRequest dataTablesRequest) {
		String restURL = "https://api.menuapp.example/rest/user/find-all";
		// The raw DataTablesResponse class is passed, so the User element type is unchecked.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public Collection<Role> findAllRoles(){		
		String restURL = "https://api.menuapp.example/rest/user/find-all-roles";
		// The returned list has a fixed size and is backed by the returned array.
		return Arrays.asList(restTemplate.getForObject(restURL, Role[].class));		
	}
	
	public User authenticateUser(User user) {
		String restURL = "https://api.menuapp.example/rest/user/authenticate-user";
		// The credentials travel in the posted User, and the result is the User the server sends
		// back, or null if the reply body is empty.
		return restTemplate.postForObject(restURL, user, User.class);
	}
	
	public boolean checkUsernameExists(String username) {
		String restURL = "https://api.menuapp.example/rest/user/check-username-exists";
		// The username is posted as the raw request body, and the Boolean reply is unboxed to a
		// primitive.
		return restTemplate.postForObject(restURL, username, Boolean.class);
	}
	
}

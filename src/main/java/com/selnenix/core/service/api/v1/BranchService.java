package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.request.api.v1.CreateBranchRequest;
import com.selnenix.core.request.api.v1.UpdateBranchRequest;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Client for the branches endpoints; the RestTemplate must be injected before any call.
 */
public class BranchService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    private static String encodeParam(String value) {
        return UriUtils.encodeQueryParam(String.valueOf(value), "UTF-8");
    }

    /**
     * <strong>Count Branches</strong>
     *
     * @param companyID
     * @return
     */
    public Integer countBranches(Integer companyID) {
        StringBuilder restURL = new StringBuilder("https://api.vendor-platform.example/api/v1/branches/count");
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // A null company ID omits the parameter entirely instead of sending "null", so the count
        // covers all branches.
        if (companyID != null) {
            params.add("companyID", String.valueOf(companyID));
        }
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
                .build();
        // Passing a URI object rather than a String keeps RestTemplate from expanding or
        // re-encoding it.
        return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
    }

    /**
     * <strong>Find branch by ID</strong>
     *
     * @param noCache
     * @param branchID
     * @return
     * @throws Exception
     */
    public Branch findBranchByID(boolean noCache, Integer branchID) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/branches/" + branchID;
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // The noCache flag is always sent, as "true" or "false".
        params.add("noCache", String.valueOf(noCache));
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
                .build();
        return restTemplate.getForObject(uriComponents.toUri(), Branch.class);
    }

    /**
     * <strong>Find Branches</strong>
     *
     * @param noCache
     * @param params
     * @return
     */
    public Collection<Branch> findBranches(boolean noCache, MultiValueMap<String, String> params) {
        String restURL = "https://api.vendor-platform.example/api/v1/branches";
        // This mutates the caller's map, so reusing it across calls adds another noCache value
        // each time.
        params.add("noCache", String.valueOf(noCache));
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();
        return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Branch[].class));
    }

    /**
     * <strong>Search Branches</strong>
     *
     * @param params
     * @return
     */
    public Collection<Branch> searchBranches(MultiValueMap<String, String> params) {
        String restURL = "https://api.vendor-platform.example/api/v1/branches/search";
        // The caller's parameters are sent as given, with no defaults added.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();
        return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Branch[].class));
    }

    /**
     * <strong>Create Branch</strong>
     *
     * @param branch
     * @return
     */
    public Branch createBranch(Branch branch) {
        String restURL = "https://api.vendor-platform.example/api/v1/branches";
        CreateBranchRequest createBranchRequest = new CreateBranchRequest();
        createBranchRequest.setBranch(branch);
        return restTemplate.postForObject(restURL, createBranchRequest, Branch.class);
    }

    /**
     * <strong>Delete Branch</strong>
     *
     * @param branchID
     */
    public void deleteBranchByID(Integer branchID) {
        String restURL = "https://api.vendor-platform.example/api/v1/branches/" + branchID;
        restTemplate.delete(restURL);
    }

    /**
     * <strong>Update Branch Details</strong>
     *
     * @param branch
     */
    public void updateBranch(Branch branch) {
        String restURL = "https://api.vendor-platform.example/api/v1/branches";
        UpdateBranchRequest updateBranchRequest = new UpdateBranchRequest();
        updateBranchRequest.setBranch(branch);
        // The branch ID must be inside the body, since the URL carries none.
        restTemplate.put(restURL, updateBranchRequest, Branch.class);
    }

    /**
     * <strong>Get Branches with Delivery Zone Type<strong/>
     *
     * @param type
     * @param zipcode
     * @param zipcode2
     * @param city
     * @param area
     * @param companyId
     * @param limit
     * @param offset
     * @return
     * @throws Exception
     */
    public Collection<Branch> getBranchesWithDeliveryZoneType(String type, String zipcode, String zipcode2, String city, String area,
                                                              int companyId, int limit, int offset) throws Exception {
        String restURL;
        // type must be non-null or equals throws; matching is exact and case-sensitive.
        if (type.equals("CITYAREA")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?city=" + city + "&area=" + area + "&type=CITYAREA&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (type.equals("ZIPCODE2")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?zipcode2=" + zipcode2 + "&type=ZIPCODE2&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (type.equals("ZIPCODE")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?zipcode=" + zipcode + "&type=ZIPCODE&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (type.equals("CITYPOLYGON")) {
            // CITYPOLYGON and any unknown type send the same query, with no type or location
            // filter.
            restURL = "https://api.vendor-platform.example/api/v1/branches?companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else {
            restURL = "https://api.vendor-platform.example/api/v1/branches?companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        }
        return Arrays.asList(restTemplate.getForObject(restURL, Branch[].class));
    }

    /**
     * This variant of function does not feature limit and offset
     *
     * @param type
     * @param zipcode
     * @param zipcode2
     * @param city
     * @param area
     * @param companyId
     * @return Collection<Branch>
     * @throws Exception
     */
    public Collection<Branch> getBranchesWithDeliveryZoneType(String type, String zipcode, String zipcode2, String city, String area, int companyId) throws Exception {
        // For any other type the request falls back to a company-only query.
        String restURL = "";
        if (type.equals("CITYAREA")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?city=" + city + "&area=" + area + "&type=CITYAREA" + "&companyID=" + companyId;
        } else if (type.equals("ZIPCODE2")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?zipcode2=" + zipcode2 + "&type=ZIPCODE2" + "&companyID=" + companyId;
        } else if (type.equals("ZIPCODE")) {
            restURL = "https://api.vendor-platform.example/api/v1/branches?zipcode=" + zipcode + "&type=ZIPCODE" + "&companyID=" + companyId;
        } else {
            restURL = "https://api.vendor-platform.example/api/v1/branches?companyID=" + companyId;
        }
        return Arrays.asList(restTemplate.getForObject(restURL, Branch[].class));
    }

    /**
     * This function will get the branches based on the cuisine types.
     *
     * @param companyId
     * @param cuisines
     * @param city
     * @param area
     * @return
     * @throws Exception
     */
    public Collection<Branch> getBranchesWithCuisines(Integer companyId, String cuisines, String city, String area) throws Exception {
        // City, area and cuisines are URL-encoded before they are concatenated into the query.
        String restURL = "https://api.vendor-platform.example/api/v1/branches?city=" + encodeParam(city) + "&area=" + encodeParam(area)
                + "&type=CITYAREA&companyID=" + companyId + "&cuisinetype=" + encodeParam(cuisines);
        // Writes the full URL to standard output on every call.
        System.out.println("LINK: " + restURL);
        return Arrays.asList(restTemplate.getForObject(URI.create(restURL), Branch[].class));
    }

    /**
     * This function will get the branches with the given name.
     *
     * @param companyId
     * @param name
     * @return
     * @throws Exception
     */
    public Collection<Branch> getBranchesWithName(Integer companyId, String name) throws Exception {
        // The name is URL-encoded before it is concatenated into the query.
        String restURL = "https://api.vendor-platform.example/api/v1/branches?companyID=" + companyId + "&name=" + encodeParam(name);
        return Arrays.asList(restTemplate.getForObject(URI.create(restURL), Branch[].class));
    }
}

/*
 * Reads area lists from /api/v1/areas, filtered either by city alone or by company and city,
 * through the injected RestTemplate, which must be set first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class AreaService {
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * <strong>Get Areas from city</strong>
     *
     * @param cityId
     * @return
     * @throws Exception
     */
    public Collection<Area> getAreasFromCity(int cityId) throws Exception {
        String restURL = "https://api.vendor-platform.example/api/v1/areas?cityID=" + cityId;
        // The returned array is wrapped in a fixed-size list.
        return Arrays.asList(restTemplate.getForObject(restURL, Area[].class));
    }

    /**
     * <strong>Get Areas from company and city</strong>
     *
     * @param companyId
     * @param cityId
     * @return
     * @throws Exception
     */
    public Collection<Area> getAreasFromCompanyAndCity(int companyId, int cityId) throws Exception {
        // Primitive int IDs are concatenated directly and cannot be null, so
        // getAreasFromCompanyAndCity(4, 9) requests ...areas?companyID=4&cityID=9.
        String restURL = "https://api.vendor-platform.example/api/v1/areas?companyID=" + companyId + "&cityID=" + cityId;
        return Arrays.asList(restTemplate.getForObject(restURL, Area[].class));
    }
}

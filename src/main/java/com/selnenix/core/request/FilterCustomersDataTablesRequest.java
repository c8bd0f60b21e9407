/*
 * Holds the paging object and the filter map by reference, and either may be null when unset.
 * Filter keys and values are plain strings, so numeric or date filters arrive as text.
 */
package com.selnenix.core.request;

import java.util.Map;

/**
 * Body of the customer filter of a branch: a DataTables page and the filter values by field name.
 */
public class FilterCustomersDataTablesRequest {

    private DataTablesRequest dataTablesRequest;
    private Map<String, String> filterMap;

    public DataTablesRequest getDataTablesRequest() {
        return dataTablesRequest;
    }

    public void setDataTablesRequest(DataTablesRequest dataTablesRequest) {
        this.dataTablesRequest = dataTablesRequest;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }
}

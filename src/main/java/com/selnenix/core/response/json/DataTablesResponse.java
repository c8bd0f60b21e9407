/*
 * Generic page holder: the JSON reader fills the four fields through the setters, and the getters
 * hand them back unchanged.
 */
package com.selnenix.core.response.json;

import java.util.Collection;

/**
 * One page of a DataTables list: the draw counter of the request it answers, the number of rows
 * before and after filtering, and the rows of the page.
 * <p>
 * The services read it with the raw class, so the rows are whatever the JSON reader makes of them
 * (maps of the row's fields), not objects of type T.
 *
 * @param <T> the type of the listed rows
 */
public class DataTablesResponse<T> {

    /**
     * Echoes the draw counter of the request, so a reply can be matched to the request that asked
     * for it; 0 until set.
     */
    private int draw;
    /**
     * All rows before any search is applied; a long, so counts beyond the int range fit, and 0
     * until set.
     */
    private long recordsTotal;
    /**
     * Rows left after the search, never fewer than the rows in data; 0 until set.
     */
    private long recordsFiltered;
    /**
     * Only the rows of this page; null until set.
     */
    private Collection<T> data;

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public long getRecordsTotal() {
        return recordsTotal;
    }

    public void setRecordsTotal(long recordsTotal) {
        this.recordsTotal = recordsTotal;
    }

    public long getRecordsFiltered() {
        return recordsFiltered;
    }

    public void setRecordsFiltered(long recordsFiltered) {
        this.recordsFiltered = recordsFiltered;
    }

    public Collection<T> getData() {
        return data;
    }

    public void setData(Collection<T> data) {
        this.data = data;
    }
}

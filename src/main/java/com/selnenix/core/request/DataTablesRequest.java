/*
 * Three primitive ints, each 0 until set. For example, start 20 with length 10 asks for rows 20 to
 * 29, the third page of ten.
 */
package com.selnenix.core.request;

/**
 * Paging part of a DataTables request: the draw counter echoed in the response, the index of the
 * first row and the number of rows wanted. No caller builds one yet; it is passed through as the
 * body of the list endpoints.
 */
public class DataTablesRequest {

    private int draw;
    private int start;
    private int length;

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

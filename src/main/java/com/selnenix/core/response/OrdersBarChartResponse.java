package com.selnenix.core.response;

/**
 * One entry of the order bar chart data. No caller reads any of its values, so it holds none; the
 * values the server sends are ignored when it is read.
 */
public class OrdersBarChartResponse {
}

/*
 * Paging metadata for message-style list responses, adding offset, page size, total and page
 * counters to the next and prev cursors inherited from ApiListMetaPOJO.
 */
package com.nornedex.infomation.user.entity;

public class ApiListMessageMetaPOJO extends ApiListMetaPOJO {
    public int start;
    public int limit;
    public int total;
    public int page;
    public int pages;
}

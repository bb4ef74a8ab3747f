/*
 * Holds the next and prev cursor strings of a paged list response; ApiListMessageMetaPOJO extends
 * it with numeric paging counters.
 */
package com.nornedex.infomation.user.entity;

public class ApiListMetaPOJO {
    public String next;
    public String prev;

    @Override public String toString() {
        return "ApiListMetaPOJO{" +
                "next='" + next + '\'' +
                ", prev='" + prev + '\'' +
                '}';
    }
}

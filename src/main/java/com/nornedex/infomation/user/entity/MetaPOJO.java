/*
 * Minimal paging metadata that carries only the next cursor string.
 */
package com.nornedex.infomation.user.entity;

public class MetaPOJO {
    public String next;
}

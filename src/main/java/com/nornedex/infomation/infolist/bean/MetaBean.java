/*
 * Serializable paging record with start, limit, total, page and pages. Only page and pages have
 * setters, total has a getter only, and start and limit are reachable only as public fields.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class MetaBean implements Serializable {
    public int start;
    public int limit;
    public int total;
    public int page;
    public int pages;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }
}

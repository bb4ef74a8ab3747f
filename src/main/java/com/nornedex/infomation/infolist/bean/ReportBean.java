/*
 * Holds a list of Report entries, each a key and a title string.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.List;

public class ReportBean {
    public List<Report> list;

    public static class Report {
        public String key;
        public String title;
    }
}

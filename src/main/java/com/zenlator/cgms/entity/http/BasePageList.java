/*
 * Carries one page of a paged response: its records plus the PageInfo counters. A caller can work
 * out the page count from them, so a totalCount of 1200 with a pageSize of 500 gives three pages.
 */
package com.zenlator.cgms.entity.http;

import java.util.List;

/**
 * One page of a list: {"records":[...],"pageInfo":{"currentPage":1,"pageSize":500,"totalCount":N}}.
 */
public class BasePageList<T> {
    private List<T> records;
    private PageInfo pageInfo;

    public List<T> getRecords() {
        return records;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public static class PageInfo {
        private int currentPage;
        private int pageSize;
        private int totalCount;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}

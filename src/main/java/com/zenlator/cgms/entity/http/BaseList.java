/*
 * Exposes the records array of a list response body to callers.
 */
package com.zenlator.cgms.entity.http;

import java.util.List;

/**
 * A list payload: {"records":[...]}.
 */
public class BaseList<T> {
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}

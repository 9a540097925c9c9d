/*
 * Serializable paging counters; the fields are boxed Integers, so each may be null when it was
 * never set.
 */
package com.bm.ghospital.cache;

import java.io.Serializable;

public class Page implements Serializable {
    private static final long serialVersionUID = -7991002736828223928L;

    public Integer currentPage;
    /**
     * 总页码
     */
    public Integer totalPage;
    /**
     * 总条数
     */
    public Integer totalNum;
}

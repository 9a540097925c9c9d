/*
 * Serializable pair of one page of items and the paging info that describes it.
 */
package com.bm.ghospital.cache;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {
    private static final long serialVersionUID = 2L;
    public List<T> list ;
    public Page page;
}

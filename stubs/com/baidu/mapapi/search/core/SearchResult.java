// Stand-in for the Baidu search SDK's SearchResult: the base of every search answer. The stand-in
// searches always find their answer, so error stays NO_ERROR.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR
    }
}

package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu Search SDK's SearchResult: whether a search found an answer. */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}

package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Search SDK's IndoorRouteResult (a type the result listener names; never searched here). */
public class IndoorRouteResult extends SearchResult {
}

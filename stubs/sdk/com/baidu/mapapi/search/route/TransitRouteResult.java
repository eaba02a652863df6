package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Search SDK's TransitRouteResult (a type the result listener names; never searched here). */
public class TransitRouteResult extends SearchResult {
}

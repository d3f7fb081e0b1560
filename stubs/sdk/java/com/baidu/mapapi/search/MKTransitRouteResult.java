// Stand-in for the Baidu map SDK: result type of a search for transit routes, which the stand-in MKSearch
// does not offer (only the listener's signature needs it).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}

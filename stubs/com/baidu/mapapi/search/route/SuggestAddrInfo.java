// Stand-in for the Baidu search SDK's SuggestAddrInfo (suggestions for an ambiguous route
// address). The stand-in search never finds an address ambiguous, so there is never one.
package com.baidu.mapapi.search.route;

public class SuggestAddrInfo {
    private SuggestAddrInfo() {
    }
}

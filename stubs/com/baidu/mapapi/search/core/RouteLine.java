// Stand-in for the Baidu search SDK's RouteLine: a route from its starting to its terminal node.
// Only the transit line (TransitRouteLine) has steps and a duration here: the app reads them of
// that one alone.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;

    protected RouteLine(RouteNode starting, RouteNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}

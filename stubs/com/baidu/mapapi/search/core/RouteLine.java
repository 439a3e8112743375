// Stand-in for the Baidu search SDK's RouteLine: a route from its starting to its terminal node
// in steps.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;
    private final int duration;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }
}

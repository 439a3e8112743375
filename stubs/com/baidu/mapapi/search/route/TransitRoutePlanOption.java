// Stand-in for the Baidu search SDK's TransitRoutePlanOption.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    /**
     * The city the search is made in; the stand-in's straight-line answer does not need it.
     */
    public TransitRoutePlanOption city(String city) {
        return this;
    }
}

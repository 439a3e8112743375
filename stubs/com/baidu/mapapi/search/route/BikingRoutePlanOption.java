// Stand-in for the Baidu search SDK's BikingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class BikingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;
}

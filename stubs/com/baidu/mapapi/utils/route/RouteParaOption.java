// Stand-in for the Baidu map SDK's RouteParaOption: the two ends of a route and the bus strategy
// (see BaiduMapRoutePlan: the strategy is not kept).
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    LatLng startPoint;
    LatLng endPoint;

    public RouteParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType busStrategyType) {
        return this;
    }

    public enum EBusStrategyType {
        bus_recommend_way
    }
}

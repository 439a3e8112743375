// Stand-in for the Baidu search SDK's TransitRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
    TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int duration) {
        super(starting, terminal, steps, duration);
    }

    public static class TransitStep extends RouteStep {
        private final TransitRouteStepType stepType;
        private final RouteNode entrance;
        private final RouteNode exit;
        private final VehicleInfo vehicleInfo;

        TransitStep(TransitRouteStepType stepType, RouteNode entrance, RouteNode exit, int distance, VehicleInfo vehicleInfo) {
            super(distance);
            this.stepType = stepType;
            this.entrance = entrance;
            this.exit = exit;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        /**
         * Null for a walking step.
         */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        // WAKLING is spelt as the SDK spells it.
        public enum TransitRouteStepType {
            BUSLINE,
            SUBWAY,
            WAKLING
        }
    }
}

// Stand-in for the Baidu search SDK's TransitRouteLine: a route line with its steps and duration.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine {
    private final List<TransitStep> steps;
    private final int duration;

    TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int duration) {
        super(starting, terminal);
        this.steps = steps;
        this.duration = duration;
    }

    public List<TransitStep> getAllStep() {
        return steps;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    public static class TransitStep {
        private final TransitRouteStepType stepType;
        private final RouteNode entrance;
        private final RouteNode exit;
        private final int distance;
        private final VehicleInfo vehicleInfo;

        TransitStep(TransitRouteStepType stepType, RouteNode entrance, RouteNode exit, int distance, VehicleInfo vehicleInfo) {
            this.stepType = stepType;
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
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
         * In metres.
         */
        public int getDistance() {
            return distance;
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

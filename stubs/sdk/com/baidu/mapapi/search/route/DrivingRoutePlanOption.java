package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu Search SDK's DrivingRoutePlanOption: the two ends of a driving route search. */
public class DrivingRoutePlanOption {
    PlanNode from, to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}

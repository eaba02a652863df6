package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu Search SDK's WalkingRoutePlanOption: the two ends of a walking route search. */
public class WalkingRoutePlanOption {
    PlanNode from, to;

    public WalkingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}

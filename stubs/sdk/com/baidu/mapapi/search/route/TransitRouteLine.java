/*
 * Stand-in for the Baidu route-planning service (a server): one transit route, a list of steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteLine {

	public static class TransitStep {

		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		private final TransitRouteStepType stepType;
		private final LatLng entrance;
		private final LatLng exit;
		private final String instructions;

		TransitStep(TransitRouteStepType stepType, LatLng entrance, LatLng exit, String instructions) {
			this.stepType = stepType;
			this.entrance = entrance;
			this.exit = exit;
			this.instructions = instructions;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public LatLng getEntrance() {
			return entrance;
		}

		public LatLng getExit() {
			return exit;
		}

		public String getInstructions() {
			return instructions;
		}
	}

	final List<TransitStep> steps = new ArrayList<TransitStep>();

	public List<TransitStep> getAllStep() {
		return steps;
	}
}

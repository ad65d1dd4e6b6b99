/*
 * Shared tuning values kept as public, non-final static fields, so code anywhere can read them and
 * any change applies process-wide.
 */
package es.drarafen.sherlock.agents.common;

public class AgentsINFO {
		
	public static int Agent_OM_listenForKnowledge_Time = 5000;
	public static int Agent_OM_updateUserData_Time = 2000;
	public static int Agent_URM_callWebService_Time = 2000; 
	public static int Agent_URM_callWebService_Time_2 = 5000; 
	
	
	public static double USER_QUERY_RADIUS = 0.35;
	public static double FIREMAN_SENSOR_RADIUS = 0.05;
	public static double latencyOfDistanceMultiplier = 3;
}

package es.drarafen.sherlock.agents.common;

/**
 * Comments should follow: ID - Names - Contained Data
 */ 
public enum URM_Argument {
			
	/**
	 * The IDs in the comments below are ordinal()+1. For example, USER_CLICK is 2 but ordinal 1.
	 * Inserting a constant shifts every later ordinal.
	 */
	TARGET_TYPES,
	
	/** 2 - USER_CLICK - 
	 * 		mUComponent 
	 * 		targetBU*/
	USER_CLICK,

	/** 3 - MYUSER_CLICK - 
	 * 		userTeamMemberSet 
	 * 		targetBU*/
	MYUSER_CLICK,
	
	/** 4 - SERVICE_NAME - 
	 * 		service */
	SERVICE_NAME,
	
	/** 5 - PARAMETER_VALUES -
	 * 		userParameters */
	PARAMETER_VALUES,
	
	/** 6 - FIREMAN_SET -
	 * 		fieldReports */
	FIREMAN_SET,
	
	/** 7 - TEAM_AREA -
	 * 		teamArea */
	TEAM_AREA,
	
	/** 8 - BEST_PROVIDERS -
	 * 		bestProviders */
	BEST_PROVIDERS,
	
	/** 9 - GOOD_PROVIDERS -
	 *		iterDst.addAll(iterSrc)*/
	GOOD_PROVIDERS,
	
	/** 10 - MEH_PROVIDERS -
	 *		iterDst.addAll(iterSrc)*/
	MEH_PROVIDERS,
	
	/** 11 - URP_AREA -
	 * 		URPRelevantArea */
	URP_AREA;
}

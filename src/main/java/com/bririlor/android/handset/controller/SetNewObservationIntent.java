package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetNewObservationIntent extends BaseAuthenticatedGetIntent {
	
	/**
	 * Thin wrapper of the intent to create the correct URL
	 */
	public SetNewObservationIntent(Context packageContext, UserVO user, EvidenceVO evidenceVo) {		
		super(packageContext, user, "/remote/offlineLAServices/EvidenceService.cfc");
		// Shares the SetNewEvidence action with SetNewEvidenceIntent, so only the method extra
		// tells the two requests apart.
		setAction("SetNewEvidence");
		putExtra("method", "CreateObservation");
		// The field names differ from CreateEvidence: lTypes and szName stand in place of
		// szEvidenceTypes and szEvidenceTitle.
		putExtra("lTypes", evidenceVo.getEvidenceTypes());	// String List short codes of types
		putExtra("szName", evidenceVo.getTitle()); // Pull from the evidence VO
		putExtra("szDescription",  evidenceVo.getDescription());
		putExtra("uuidCourse",  evidenceVo.getCourseUUID());
		putExtra("uuidEvidence", evidenceVo.getUuidEvidence());
		putExtra("xmlCrossRefElementsData", evidenceVo.getRefNodesXML());
		
		// Observation specific fields
		putExtra("dtObservation", evidenceVo.getDtObservation()); // From the Evidence VO
		putExtra("szObservation", evidenceVo.getSzObservation());
	}
}

package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.File;

public class SetNewEvidenceIntent extends BaseAuthenticatedGetIntent {
	
	/**
	 * Thin wrapper of the intent to create the correct URL
	 */
	public SetNewEvidenceIntent(Context packageContext, UserVO user, EvidenceVO evidenceVo) {		
		// The candidate is always the logged-in user, whatever the evidence object holds.
		super(packageContext, user, "/remote/offlineLAServices/EvidenceService.cfc");

		setAction("SetNewEvidence");
		putExtra("method", "CreateEvidence");
		putExtra("uuidCandidate", user.getUuidUser());				// UUID of Candidate uploading the Evidence
		putExtra("szEvidenceTypes", evidenceVo.getEvidenceTypes());	// String List short codes of types
		
		// File data and name are sent only when a path is set; without one the evidence is sent
		// with no file.
		if(evidenceVo.getFilePath() != null){
			putExtra("fileData", new File(evidenceVo.getFilePath()));	// The Item to Upload could be blank!
			putExtra("szFileName", evidenceVo.getFileName());			// Mobile phones give a name that we want to keep!
		}
		
		putExtra("szEvidenceTitle", evidenceVo.getTitle());			// Title of the Item
		putExtra("szDescription", evidenceVo.getDescription());		// Description of the Item
		putExtra("uuidCourse", evidenceVo.getCourseUUID());			// UUID of Course Evidence linked to
		putExtra("uuidEvidence", evidenceVo.getUuidEvidence());		// optional: UUID of exisitng Evidence being edited
		putExtra("uuidDocument", evidenceVo.getUuidDocument());		// UUID of current document being worked on
		putExtra("xmlCrossRefElementsData", evidenceVo.getRefNodesXML());	// XML of cross referenced Document Template Node IDs
	}

}

package com.bririlor.android.handset.activities.evidence;

import com.bririlor.android.handset.vo.EvidenceVO;

/**
 * Communication between main activity and any evidence editor panel
 */
public interface INewEvidence {

    /**
     * Update current state of activity
     *
     * @param vo currently selected or edited vo
     */
    void handleCompose(EvidenceVO vo);

    /**
     * Set current state of activity
     *
     * @param vo currently selected or edited vo (null == none selected or edit cancelled)
     */
    void handleDiscard(EvidenceVO vo);

    /**
     * Back button pressed
     */
    void onBackPressed();

}

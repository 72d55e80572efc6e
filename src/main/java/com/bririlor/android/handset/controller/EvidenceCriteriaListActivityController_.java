/*
 * Empty final subclass of EvidenceCriteriaListActivityController that adds no behavior.
 */
package com.bririlor.android.handset.controller;

public final class EvidenceCriteriaListActivityController_
        extends EvidenceCriteriaListActivityController {



}

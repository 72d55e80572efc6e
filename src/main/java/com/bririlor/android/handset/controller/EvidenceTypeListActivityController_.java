/*
 * Empty final subclass of EvidenceTypeListActivityController that adds no behavior.
 */
package com.bririlor.android.handset.controller;

public final class EvidenceTypeListActivityController_
        extends EvidenceTypeListActivityController {



}

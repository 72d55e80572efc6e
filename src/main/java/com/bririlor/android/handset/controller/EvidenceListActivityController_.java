/*
 * Empty final subclass of EvidenceListActivityController that adds no behavior.
 */
package com.bririlor.android.handset.controller;

public final class EvidenceListActivityController_
        extends EvidenceListActivityController {



}

/*
 * Empty final subclass of EvidenceFragmentController that adds no behavior.
 */
package com.bririlor.android.handset.controller;

public final class EvidenceFragmentController_
        extends EvidenceFragmentController {



}

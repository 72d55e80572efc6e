/*
 * Role names as string constants; the assessor constant holds "Trainer".
 */
package com.bririlor.android.handset.model;

public class Profile {

    public static final String CANDIDATE = "Candidate";
    public static final String ASSESSOR = "Trainer";

}

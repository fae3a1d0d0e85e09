package com.zalmeza.meetandeat;

/**
 * The last step of the profile, opened after add-details and at login of a user with no profile status. Its flow is not part of this app yet: the screen shows its title.
 */
public class ActivityCompleteYourProfile extends BaseActivity {
}

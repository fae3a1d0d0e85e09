package com.zalmeza.meetandeat;

/**
 * Entry of the verification code, opened when a user who is not verified logs in. Its flow is not part of this app yet: the screen shows its title.
 */
public class ActivityEnterCode extends BaseActivity {
}

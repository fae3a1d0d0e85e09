package com.zalmeza.meetandeat;

/**
 * Sign-up, reached from the login screen. Its flow is not part of this app yet: the screen shows its title.
 */
public class ActivitySignup extends BaseActivity {
}

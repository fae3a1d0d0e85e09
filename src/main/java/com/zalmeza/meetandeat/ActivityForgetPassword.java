package com.zalmeza.meetandeat;

/**
 * Password reset, reached from the login screen. Its flow is not part of this app yet: the screen shows its title.
 */
public class ActivityForgetPassword extends BaseActivity {
}

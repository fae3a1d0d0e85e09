package com.zalmeza.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalmeza.meetandeat.util.SharedPrefsHelper;

import org.junit.Test;

public class LoginTest extends BaseAppTest {

    @Test
    public void signInStoresTheUserAndOpensHome() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        assertEquals("Ana", SharedPrefsHelper.getInstance().getUser().getData().getFirstName());
        assertEquals(server.users.get("1").token, SharedPrefsHelper.getInstance().getUser().getToken());
    }
}

package com.dorrobex.A6988478760380.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorrobex.A6988478760380.model.UserP2P;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerUtilTest {

    @Test
    public void savedSessionIsRestoredUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UserManagerUtil.getLocalUserSession(context));

        UserP2P user = new UserP2P();
        user.setLoginname("zhangsan");
        user.setSessionId("s-1");
        user.setRoles(1);
        user.setBalamount("100.50");
        UserManagerUtil.save(context, user);

        UserP2P restored = UserManagerUtil.getLocalUserSession(context);
        assertEquals("zhangsan", restored.loginname);
        assertEquals("s-1", restored.getSessionId());
        assertEquals(1, restored.getRoles());
        assertEquals("100.50", restored.getBalamount());

        UserManagerUtil.clear(context);
        assertNull(UserManagerUtil.getLocalUserSession(context));
    }
}

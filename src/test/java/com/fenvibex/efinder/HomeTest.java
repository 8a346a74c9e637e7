package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;

import com.bluetooth.activity.Home;
import com.login.demo.Login;

import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void homeOpensLogin() {
		Home home = start(Home.class);
		click(home, R.id.login);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}
}

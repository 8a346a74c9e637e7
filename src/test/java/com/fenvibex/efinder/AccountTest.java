/*
 * Drives the account screens against the test server: registration, login, password reset, profile
 * edit and logout. Each check looks at the toast, the next started intent, the shared
 * Definition.user and the local database. The static helpers fill fields by id and click, then
 * waitForFinish or waitForToast poll until the server's answer has been handled. signUp chains
 * register and waitForFinish and takes the Login intent off the queue, and other test classes
 * reuse these helpers.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.activity.MainActivity;
import com.bluetooth.db.dbservice.SavePictureService;
import com.bluetooth.db.dbservice.Userservices;
import com.bluetooth.db.entity.AppUser;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Oneself;
import com.login.demo.Login;
import com.login.demo.Register;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class AccountTest extends AppTest {

	/**
	 * The verification code register normally sends; a different code, as in the last step of the
	 * first test, is answered with R.string.nocode.
	 */
	static final String CODE = "12345678";

	@Test
	public void registerChecksTheFormAndTheServerAnswer() throws Exception {
		String email = email();
		Register bad = register(this, "not-an-email", CODE);
		// An invalid address is refused on the screen itself: a toast, no progress dialog and the
		// screen stays open.
		assertEquals(app.getString(R.string.useremail), ShadowToast.getTextOfLatestToast());
		assertNull("no request without a valid form", ShadowDialog.getLatestDialog());
		assertFalse(bad.isFinishing());

		Register good = register(this, email, CODE);
		waitForFinish(good);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

		register(this, email, CODE);
		waitForToast(R.string.exist);
		register(this, email(), "11111111");
		waitForToast(R.string.nocode);
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainMenu() throws Exception {
		// Cleared first, so the assertNull below shows that a failed login leaves the user unset.
		Definition.user = null;
		String email = signUp(this);
		Login wrong = login(this, email, "wrong12");
		waitForToast(R.string.error);
		assertFalse(wrong.isFinishing());
		assertNull(Definition.user);

		waitForFinish(login(this, email, "secret1"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Anna", Definition.user.getUserName());
		List<AppUser> stored = new Userservices(app).allUsers();
		assertEquals(1, stored.size());
		assertEquals(email, stored.get(0).getUserEmail());
		assertEquals("secret1", stored.get(0).getUserPass());
		// The login also records the account's picture paths, and the main one ends with the file
		// name the server gives this account.
		assertTrue(new SavePictureService(app).allSavePicture().get(0).getMainPath().endsWith("main_1001.png"));
	}

	@Test
	public void resetPasswordSetsTheNewOne() throws Exception {
		// Mark 3 opens Register in reset mode; an address with no account gets
		// R.string.updateerror.
		Register unknown = start(Register.class, "mark", "3");
		type(unknown, R.id.email, email());
		type(unknown, R.id.password, "newpass1");
		type(unknown, R.id.confirmpassword, "newpass1");
		click(unknown, R.id.update);
		waitForToast(R.string.updateerror);

		String email = signUp(this);
		Register reset = start(Register.class, "mark", "3");
		type(reset, R.id.email, email);
		type(reset, R.id.password, "newpass1");
		type(reset, R.id.confirmpassword, "newpass1");
		click(reset, R.id.update);
		waitForFinish(reset);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		login(this, email, "secret1");
		waitForToast(R.string.error);
		waitForFinish(login(this, email, "newpass1"));
	}

	@Test
	public void editProfileModifiesThenLogsOut() throws Exception {
		String email = signUp(this);
		waitForFinish(login(this, email, "secret1"));
		// Takes MainActivity's intent off the queue, so the next nextStarted call returns what the
		// edit screen starts.
		nextStarted();
		// Mark 2 opens Register in profile-edit mode, prefilled from the logged-in user.
		Register edit = start(Register.class, "mark", "2");
		assertEquals("Anna", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		type(edit, R.id.name, "Berta");
		type(edit, R.id.phone, "13800138000");
		type(edit, R.id.password, "other12");
		type(edit, R.id.confirmpassword, "other12");
		click(edit, R.id.update);
		waitForFinish(edit);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(Definition.user);

		waitForFinish(login(this, email, "other12"));
		assertEquals("Berta", Definition.user.getUserName());
		assertEquals("13800138000", Definition.user.getUserPhone());
	}

	@Test
	public void oneselfShowsTheUserAndLogsOut() throws Exception {
		String email = signUp(this);
		waitForFinish(login(this, email, "secret1"));
		nextStarted();
		Oneself oneself = start(Oneself.class);
		assertEquals(email, ((TextView) oneself.findViewById(R.id.emailname)).getText().toString());
		click(oneself, R.id.lation);
		// The logout confirmation; its positive button finishes the screen, clears the user and
		// starts Login.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(oneself.isFinishing());
		assertNull(Definition.user);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}

	static String email() {
		// nanoTime makes each call's address new, so repeated registrations in one run do not
		// collide.
		return "u" + System.nanoTime() + "@efinder.test";
	}

	/** Fills Register (mark "1") as "Anna" with password "secret1" and sends it. */
	static Register register(AppTest test, String email, String code) {
		Register screen = test.start(Register.class, "mark", "1");
		type(screen, R.id.name, "Anna");
		type(screen, R.id.email, email);
		type(screen, R.id.password, "secret1");
		type(screen, R.id.confirmpassword, "secret1");
		type(screen, R.id.code, code);
		click(screen, R.id.register);
		return screen;
	}

	/** A new account on the server, made through Register. */
	static String signUp(AppTest test) throws Exception {
		String email = email();
		waitForFinish(register(test, email, CODE));
		// Consumes Register's Login intent, so the caller's next nextStarted call sees later
		// screens.
		test.nextStarted();
		return email;
	}

	static Login login(AppTest test, String email, String password) {
		Login screen = test.start(Login.class);
		type(screen, R.id.email, email);
		type(screen, R.id.password, password);
		click(screen, R.id.login);
		return screen;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Relies on AppTest.waitFor, which idles the main looper between checks and fails after ten
	 * seconds.
	 */
	static void waitForFinish(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	void waitForToast(int id) throws Exception {
		final String text = app.getString(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so the wait ends as soon as the newest toast
				// has this text.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

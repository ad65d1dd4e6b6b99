/*
 * Robolectric tests of the screens filled from the ontology, checked through what each screen
 * shows after shared preferences are written or a view is driven. On the settings screen, storing
 * a user name fills in the profile, e-mail and knowledge area, and the profile and area dialogs
 * list ontology entries. On the map screen, a chosen service opens its parameter dialog. The two
 * pager adapters swap a category page for its entries and report the tapped entry. setUp runs
 * before each test, so every test starts after InitActivity has been built, with prefs bound to
 * the app's default store.
 */
package es.drarafen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import es.drarafen.SherlockApp;
import es.drarafen.activities.fragments.ParameterFragment;
import es.drarafen.activities.fragments.SideListFragment;
import es.drarafen.gui.ProfilePagerAdapter;
import es.drarafen.gui.ResearchAreaPageAdapter;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.common.UserClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings and the parameter dialog, filled from the ontology through Agent_OM.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeDialogsTest {
	/**
	 * The app's default preference store; writing to it is how the tests drive the settings
	 * screen, and reading it is how they check what the screen stored.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Runs the start screen through create, start and resume before each test; only after that
		// is prefs taken from SherlockApp's context.
		Robolectric.buildActivity(InitActivity.class).setup();
		prefs = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext());
	}

	/**
	 * Opens the list dialog behind a preference and returns its entries as a sorted set without
	 * duplicates, so the checks do not depend on the adapter's order.
	 */
	@SuppressWarnings("deprecation")
	private static Set<String> dialogList(SettingsActivity settings, String key) {
		// Preference.onClick is protected, so it is called by reflection, as a tap would; the
		// dialog it opens is then the latest one ShadowDialog recorded.
		ReflectionHelpers.callInstanceMethod(settings.findPreference(key), "onClick");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The entries are the items of the dialog's ListView with id R.id.list, each cast to
		// String.
		ListAdapter adapter = ((ListView) dialog.findViewById(R.id.list)).getAdapter();
		Set<String> entries = new TreeSet<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			entries.add((String) adapter.getItem(i));
		dialog.dismiss();
		return entries;
	}

	@SuppressWarnings("deprecation")
	@Test
	public void userNameSetsProfileEmailAndKnowledgeArea() {
		// The settings screen is built before the name is written, so the change arrives while the
		// screen is showing and its summaries must follow it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		prefs.edit().putString(SettingsActivity.KEY_USER_NAME, "Bruce Banner").commit();
		// The first name is mapped to the Researcher profile, a derived e-mail and the Physics
		// area, and the area preference shows Physics as its summary.
		assertEquals("Researcher", prefs.getString(SettingsActivity.KEY_PROFILE, null));
		assertEquals("bruce.banner@example.org", prefs.getString(SettingsActivity.KEY_EMAIL, null));
		assertEquals("Physics", prefs.getString(SettingsActivity.KEY_KNOWLEDGE_AREA, null));
		Preference area = settings.findPreference(SettingsActivity.KEY_KNOWLEDGE_AREA);
		assertNotNull(area);
		assertEquals("Physics", area.getSummary());

		prefs.edit().putString(SettingsActivity.KEY_USER_NAME, "Bruce Wayne").commit();
		// The second name is mapped to the plain User profile; for it the knowledge-area
		// preference is taken off the screen, so findPreference returns null.
		assertEquals("User", prefs.getString(SettingsActivity.KEY_PROFILE, null));
		assertEquals("bruce.wayne@example.org", settings.findPreference(SettingsActivity.KEY_EMAIL).getSummary());
		assertNull(settings.findPreference(SettingsActivity.KEY_KNOWLEDGE_AREA));
	}

	@Test
	public void profileAndKnowledgeAreaDialogsListOntologyEntries() {
		// Researcher is stored before the screen is built, because the knowledge-area preference
		// is only present for that profile, as the previous test shows.
		prefs.edit().putString(SettingsActivity.KEY_PROFILE, "Researcher").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		Set<String> profiles = dialogList(settings, SettingsActivity.KEY_PROFILE);
		// Membership, not equality, is checked, so the ontology may hold more profiles or areas
		// than these; the set's text is the failure message.
		assertTrue(profiles.toString(), profiles.contains("User") && profiles.contains("Researcher"));
		Set<String> areas = dialogList(settings, SettingsActivity.KEY_KNOWLEDGE_AREA);
		assertTrue(areas.toString(), areas.contains("SemanticWeb") && areas.contains("Physics"));
	}

	@Test
	public void transportServiceAsksNumberAndYesNoRows() {
		// A User profile is stored before the map screen is built, and idle then lets the map's
		// posted start-up work finish before the request.
		prefs.edit().putString(SettingsActivity.KEY_PROFILE, "User").commit();
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();

		map.startRequest(new UserClick(41.6565, -0.8784, 0, "Plaza del Pilar", "Coordinates"), null);
		// The service is named by its full ontology IRI; Entidad equality goes by IRI, not by
		// label.
		map.onServiceSelected(new Entidad("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#TransportService", "TransportService"));
		shadowOf(getMainLooper()).idle();

		// The parameter dialog is a fragment tagged "dialog" in the support fragment manager.
		Fragment dialog = map.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog instanceof ParameterFragment);
		ListView rows = (ListView) dialog.getView().findViewById(R.id.ap_parameter_list);
		boolean number = false, yesNo = false;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getAdapter().getView(i, null, rows);
			// Each row's second child is its input widget: an EditText for a number, a Spinner for
			// yes/no. The flags are ORed, so one row of each kind anywhere in the list is enough.
			number |= row.getChildAt(1) instanceof EditText;
			yesNo |= row.getChildAt(1) instanceof Spinner;
		}
		assertTrue(number && yesNo);
	}

	/** Profile and knowledge-area pagers: a tapped category shows its own entries, a tapped entry is the choice */
	@Test
	public void pagersShowTheTappedCategoryAndReportTheTappedEntry() {
		// A bare FragmentActivity hosts the adapters, so this test needs neither the settings nor
		// the map screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
		String[] categories = { "People", "Transport", "Places" };
		String[][] entries = { { "Researcher" }, { "Taxi", "Bus" }, { "Museum" } };
		List<String> chosen = new ArrayList<String>();
		// Both adapters run the same script: i is 1 for ProfilePagerAdapter and 2 for
		// ResearchAreaPageAdapter. It also serves as the pager id, which FragmentPagerAdapter puts
		// into its fragment tags, so the second run does not reuse the first run's pages.
		for (int i = 1; i <= 2; i++) {
			ViewPager pager = new ViewPager(host);
			pager.setId(i);
			FragmentPagerAdapter adapter = i == 1
					? new ProfilePagerAdapter(host.getSupportFragmentManager(), pager, categories, entries, chosen::add)
					: new ResearchAreaPageAdapter(host.getSupportFragmentManager(), pager, categories, entries, chosen::add);
			// As the pager does: page 1 shows the first category, then the tapped one
			adapter.startUpdate(pager);
			// The page at position 1 before any tap, kept so the adapter can be asked about it
			// after the tap.
			Object first = adapter.instantiateItem(pager, 1);
			adapter.finishUpdate(pager);
			((SideListFragment.SideListFragmentListener) adapter).onItemSelected(true, "Transport");
			// After a category tap the old page reports POSITION_NONE, which makes a pager drop it
			// and instantiate position 1 again.
			assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(first));
			Fragment page = (Fragment) adapter.instantiateItem(pager, 1);
			// The new page's "list" argument holds the tapped category's entries: Transport is
			// index 1, so the list is Taxi and Bus.
			assertArrayEquals(entries[1], page.getArguments().getStringArray("list"));
			((SideListFragment.SideListFragmentListener) adapter).onItemSelected(false, "Bus");
		}
		// A tapped entry (first argument false) goes to chosen::add once per adapter, so the two
		// runs leave two "Bus" entries.
		assertEquals(Arrays.asList("Bus", "Bus"), chosen);
	}
}

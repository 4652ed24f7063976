/*
 * Drives Main's drawer, back button, restarts and recreation while logged in as Alice. assertShown
 * requires activeFragment to be of the expected class and also the fragment in the content
 * container. Opening a screen again, from the drawer or through openFragment, must bring back the
 * same instance. The map test draws the faction map onto a recording canvas and checks where zones
 * and the spawn land before and after a drag.
 */
package net.dalbenia.breakdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Moving between the screens and the faction territory map, logged in as Alice. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Kept so a test can destroy or recreate the activity it started.
	 */
	ActivityController<Main> main;

	@Before
	public void loggedIn() throws Exception {
		Launcher.startServer();
		main = Launcher.launch();
		assertTrue(Launcher.login("Alice"));
	}

	static void assertShown(Class<?> screen) {
		assertSame(screen, Main.M.activeFragment.getClass());
		assertSame(Main.M.activeFragment, Main.M.getSupportFragmentManager().findFragmentById(R.id.content_main));
	}

	@Test
	public void drawerAndOpenFragmentShowEachScreenAndReuseIt() throws Exception {
		// Parallel arrays: the drawer item at each index must show the fragment class at the same
		// index.
		int[] items = {R.id.fchat, R.id.server, R.id.chat, R.id.stats, R.id.faction};
		Class<?>[] screens = {FacChatFragment.class, ServerFragment.class, ChatFragment.class, StatsFragment.class, FacFragment.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(Launcher.open(items[i]));
			assertShown(screens[i]);
		}
		MCBFragment overview = Main.M.activeFragment;
		assertTrue(Launcher.open(R.id.server));
		MCBFragment server = Main.M.activeFragment;
		assertTrue(Launcher.open(R.id.faction));
		assertSame(overview, Main.M.activeFragment);
		Main.M.openFragment(ServerFragment.class);
		assertTrue(Launcher.settle());
		assertShown(ServerFragment.class);
		assertSame(server, Main.M.activeFragment);
	}

	@Test
	public void backClosesTheDrawerThenReturnsToTheOverviewThenLeaves() throws Exception {
		assertTrue(Launcher.open(R.id.server));
		DrawerLayout drawer = Main.M.findViewById(R.id.drawer_layout);
		// Opened without animation so it is open at once; the close that back starts does animate.
		drawer.openDrawer(GravityCompat.START, false);
		Main.M.onBackPressed();
		// The closing slide advances on each drawn frame, which computeScroll stands for here.
		assertTrue(Launcher.waitFor(() -> {
			drawer.computeScroll();
			return !drawer.isDrawerOpen(GravityCompat.START);
		}));
		assertShown(ServerFragment.class);
		// From any other screen, back returns to the faction overview instead of leaving.
		Main.M.onBackPressed();
		assertTrue(Launcher.settle());
		assertShown(FacFragment.class);
		assertFalse(Main.M.isFinishing());
		Main.M.onBackPressed();
		assertTrue(Main.M.isFinishing());
	}

	@Test
	public void lastScreenOpensAgainOnTheNextStartAndAnUnknownOneFallsBack() throws Exception {
		assertTrue(Launcher.open(R.id.server));
		// Ending the first activity before relaunching makes the second launch rely only on what
		// was stored, here the last screen.
		main.pause().stop().destroy();
		Launcher.launch();
		assertTrue(Launcher.settle());
		assertShown(ServerFragment.class);
		// An unknown class name under lastFragment makes the next start fall back to the faction
		// overview.
		Main.M.getSharedPreferences("app", 0).edit().putString("lastFragment", "net.dalbenia.breakdown.Gone").commit();
		Launcher.launch();
		assertTrue(Launcher.settle());
		assertShown(FacFragment.class);
	}

	@Test
	public void shownScreenSurvivesRecreation() throws Exception {
		assertTrue(Launcher.open(R.id.stats));
		main.recreate();
		assertTrue(Launcher.settle());
		assertShown(StatsFragment.class);
		assertTrue(Launcher.screen(), Launcher.screen().contains("Kills: 12\n"));
	}

	@Test
	public void mapDrawsZonesAroundTheSpawnAndMovesWithADrag() throws Exception {
		final List<float[]> rects = new ArrayList<>(), circles = new ArrayList<>();
		// Records only each rectangle's top-left corner and each circle's centre instead of
		// drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				rects.add(new float[]{left, top});
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circles.add(new float[]{cx, cy});
			}
		};
		FacView map = Main.M.findViewById(R.id.fac_view);
		map.layout(0, 0, 1000, 1000);
		map.draw(canvas);
		// Zones -1,2 (the spawn cell), 0,2, -1,3 and -2,2; spawn block -16,40 is 0,8 inside its cell.
		assertEquals(4, rects.size());
		// The corners fit 200-pixel cells with the spawn cell at 400,400: zone 0,2 starts at 600,
		// zone -1,3 at top 600, zone -2,2 at 200, and the spawn circle sits at 400 + 0, 400 +
		// 8/16·200 = 500.
		assertEquals(400f, rects.get(0)[0], 0);
		assertEquals(600f, rects.get(1)[0], 0);
		assertEquals(600f, rects.get(2)[1], 0);
		assertEquals(200f, rects.get(3)[0], 0);
		assertEquals(1, circles.size());
		assertEquals(400f, circles.get(0)[0], 0);
		assertEquals(500f, circles.get(0)[1], 0);

		// A drag from 10,10 to 60,40 moves the map by 50,30, so the spawn circle goes from 400,500
		// to 450,530.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		circles.clear();
		map.draw(canvas);
		assertEquals(450f, circles.get(0)[0], 0);
		assertEquals(530f, circles.get(0)[1], 0);
	}
}

/*
 * Runs the pointertest.PointerTestMIDlet headlessly through the emulator's DisplayAccess,
 * injecting pointer presses, drags and releases and checking pixels of painted snapshots. Class
 * setup starts the MIDlet once and records the screen size and a launch snapshot whose top-left
 * corner serves as the no-pointers-down reference. All tests share this static state and the one
 * running MIDlet. Each helper that injects or reads first calls settle, and the pointer number for
 * the next event is passed through a system property.
 */
package pointertest;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class PointerTestMIDletTest {

    /**
     * 24-bit RGB values with no alpha, matching the masked pixels that shot returns.
     */
    static final int WHITE = 0xffffff, RED = 0xff0000, BLUE = 0x0000ff, MAGENTA = 0xff00ff, GREEN = 0x00ff00;

    static DisplayAccess display;
    static int w, h;
    /**
     * zeroCount is the corner of the launch snapshot, which is expected again whenever every
     * pointer is released.
     */
    static int[] launch, zeroCount;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        // Set before the emulator starts so AWT runs without a window.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"pointertest.PointerTestMIDlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        settle();
        w = display.getCurrent().getWidth();
        h = display.getCurrent().getHeight();
        launch = shot();
        zeroCount = corner(launch);
    }

    /** Waits until the display has handled every event queued so far. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the display has not reached the callback within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void pointer(String number) throws InterruptedException {
        // Settling first lets events already queued be handled under the previous pointer number.
        settle();
        if (number == null) System.clearProperty("com.nokia.pointer.number");
        else System.setProperty("com.nokia.pointer.number", number);
    }

    static void drag(int x, int y) throws InterruptedException {
        display.pointerDragged(x, y);
        settle();
    }

    static int[] shot() throws InterruptedException {
        settle();
        Image image = Image.createImage(w, h);
        display.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Drops the alpha byte so pixels compare equal to the 24-bit constants.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    static int at(int[] shot, int x, int y) {
        // Row-major index: pixel (18, 50) on a 240-wide screen is 50 * 240 + 18 = 12018.
        return shot[y * w + x];
    }

    /** The top left corner, where the number of pointers down is written. */
    static int[] corner(int[] shot) {
        int[] c = new int[30 * 25];
        // A 30 by 25 block starting at (5, 5), read row by row; i = 31 gives (6, 6).
        for (int i = 0; i < c.length; i++) c[i] = at(shot, 5 + i % 30, 5 + i / 30);
        return c;
    }

    @Test
    public void launchShowsWhiteFullScreenCanvasWithCount() {
        assertTrue(display.isFullScreenMode());
        // Every row from y = 40 down, below the count, must be white.
        for (int i = 40 * w; i < launch.length; i++) assertEquals(WHITE, launch[i]);
        int[] blank = new int[zeroCount.length];
        Arrays.fill(blank, WHITE);
        assertFalse(Arrays.equals(blank, zeroCount));
    }

    @Test
    public void onePointerPressedDraggedAndReleased() throws Exception {
        pointer(null);
        display.pointerPressed(20, 50);
        int[] s = shot();
        assertFalse(Arrays.equals(zeroCount, corner(s)));
        assertEquals(RED, at(s, 18, 50));
        // Points alternate between y = 58 for odd k and y = 50 for even k, so x = x - 4, y = 54 is
        // the midpoint of each segment.
        for (int k = 1; k <= 15; k++) drag(20 + 8 * k, 50 + 8 * (k % 2));
        s = shot();
        for (int k = 1; k <= 15; k++) {
            int x = 20 + 8 * k, y = 50 + 8 * (k % 2);
            assertEquals("segment " + k, BLUE, at(s, x - 4, 54));
            if (k < 15) assertEquals("dot " + k, MAGENTA, at(s, x + 1, y - 1));
        }
        // The last drag point is (140, 58).
        assertEquals(GREEN, at(s, 142, 58));
        display.pointerReleased(150, 78);
        s = shot();
        assertArrayEquals(zeroCount, corner(s));
        assertEquals(GREEN, at(s, 152, 78));
        assertEquals(RED, at(s, 18, 50));
    }

    @Test
    public void pointersKeptApartByNokiaPointerNumber() throws Exception {
        pointer(null);
        display.pointerPressed(20, 120);
        drag(30, 130);
        int[] one = corner(shot());
        pointer("1");
        display.pointerPressed(20, 170);
        pointer("2");
        display.pointerPressed(90, 170);
        drag(100, 180);
        int[] s = shot();
        assertFalse(Arrays.equals(one, corner(s)));
        assertEquals(BLUE, at(s, 95, 175));
        assertEquals(RED, at(s, 18, 170));
        pointer("x");
        drag(40, 140);
        s = shot();
        // A non-numeric number still extends pointer 0's line from (30, 130), and (35, 135) is
        // that segment's midpoint.
        assertEquals("malformed is pointer 0", BLUE, at(s, 35, 135));
        display.pointerReleased(60, 120);
        pointer("1");
        display.pointerReleased(60, 170);
        pointer("2");
        display.pointerReleased(120, 170);
        s = shot();
        assertArrayEquals(zeroCount, corner(s));
        assertEquals(RED, at(s, 18, 170));
        display.pointerPressed(140, 200);
        // With all pointers up, the next press removes the earlier red mark at (18, 170).
        assertEquals("first press clears press marks", WHITE, at(shot(), 18, 170));
        display.pointerReleased(150, 200);
    }
}

/*
 * Exercises the toolkit's widgets inside the running WiFiPasswordHacker MIDlet, which Emu.app
 * starts once and later tests reuse. Each UI test builds a DialogPanel through form(), then drives
 * it with Emu's key, tap and soft-key presses. Key and tap handling, popups and page loads finish
 * on the toolkit's own thread, so results are polled with Emu.waitFor or popup() before they are
 * asserted. The last two tests check CharReader and a bitmap font directly, without showing a
 * panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ToolkitTest {
	/**
	 * Emu.app() comes first so an Engine exists; layoutPanel runs after show so every widget has
	 * bounds before a test reads absolute positions or taps them.
	 */
	private static DialogPanel form(Widget... widgets) throws Exception {
		Emu.app();
		DialogPanel form = new DialogPanel();
		form.setTitle("Test");
		form.setLayout(new GridLayout(2));
		for (Widget w : widgets)
			form.append(w);
		form.show();
		form.layoutPanel();
		return form;
	}

	/**
	 * Each click event's source is recorded in heard, so a test can tell how many times the
	 * listeners were told and by which box.
	 */
	private static ComboBox box(Vector heard, String... items) {
		final ComboBox box = new ComboBox();
		for (String item : items)
			box.getModel().addItem(item);
		box.addClickListener(e -> heard.addElement(e.getSource()));
		return box;
	}

	/** The text of the label's first link; null while the toolkit thread lays out a new page. */
	private static String firstLink(HtmlLabel label) {
		HtmlLink link = label.firstLink;
		return link == null ? null : link.getText();
	}

	/**
	 * The popup becomes current only after the toolkit thread handles the key or tap, hence the
	 * wait.
	 */
	private static PopupWindow popup() throws Exception {
		Emu.waitFor("popup", () -> Engine.getInstance().getCurrent() instanceof PopupWindow);
		return (PopupWindow) Engine.getInstance().getCurrent();
	}

	@Test
	public void comboBoxPicksFromItsPopupAndTellsItsListeners() throws Exception {
		Vector heard = new Vector();
		final ComboBox box = box(heard, "Red", "Green", "Blue");
		DialogPanel form = form(box);
		Emu.key(Canvas.FIRE);
		popup();
		// While the popup is open, exactly two commands are on the soft keys.
		assertEquals(2, Engine.getInstance().commands.size());
		Emu.key(Canvas.DOWN);
		// DOWN changes the box's index while the popup is still open, before any confirm.
		Emu.waitFor("moved", () -> box.getSelectedIndex() == 1);
		Emu.key(Canvas.FIRE);
		Emu.waitShown(form);
		// FIRE confirms: the index stays 1 and the listeners heard exactly one event, from this
		// box.
		assertEquals(1, box.getSelectedIndex());
		assertEquals(1, heard.size());
		assertSame(box, heard.elementAt(0));
	}

	@Test
	public void popupOpensBelowABoxInTheUpperHalfAndAboveOneInTheLowerHalf() throws Exception {
		ComboBox upper = box(new Vector(), "a", "b");
		DialogPanel form = form(upper);
		Emu.tap(upper);
		PopupWindow popup = popup();
		// Upper-half case: the popup's top edge is the box's bottom edge, and their left edges
		// line up.
		assertEquals(upper.getAbsoluteY() + upper.getHeight(), popup.y);
		assertEquals(upper.getAbsoluteX(), popup.x);
		Emu.soft("Cancel");
		Emu.waitShown(form);

		ComboBox lower = box(new Vector(), "a", "b");
		form = form(new TextComponent("1"), new TextComponent("2"), new TextComponent("3"), new TextComponent("4"), lower);
		// The four text components push the box below half the panel's height, which the
		// above-placement case needs.
		assertTrue(lower.getAbsoluteY() > form.height / 2);
		Emu.tap(lower);
		popup = popup();
		// Lower-half case: the popup's bottom edge meets the box's top edge.
		assertEquals(lower.getAbsoluteY(), popup.y + popup.height);
		Emu.soft("Cancel");
		Emu.waitShown(form);
	}

	@Test
	public void cancelAndAnOutsideTapRestoreTheEarlierIndex() throws Exception {
		Vector heard = new Vector();
		final ComboBox box = box(heard, "a", "b", "c");
		DialogPanel form = form(box);
		Emu.key(Canvas.FIRE);
		popup();
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.DOWN);
		Emu.waitFor("moved", () -> box.getSelectedIndex() == 2);
		Emu.soft("Cancel");
		Emu.waitShown(form);
		// the box puts the earlier index back once its popup has returned, after the form is shown
		Emu.waitFor("earlier index", () -> box.getSelectedIndex() == 0);

		Emu.key(Canvas.FIRE);
		popup();
		Emu.key(Canvas.DOWN);
		Emu.waitFor("moved", () -> box.getSelectedIndex() == 1);
		// A tap at screen position 1,1, away from the popup below the box, dismisses it as Cancel
		// does.
		Emu.display().pointerPressed(1, 1);
		Emu.waitShown(form);
		Emu.waitFor("earlier index", () -> box.getSelectedIndex() == 0);
		// Neither Cancel nor the outside tap counts as a pick, so no listener was told.
		assertEquals(0, heard.size());
	}

	@Test
	public void linksLoadTheResolvedPageAndAnAnchorLinkScrollsToIt() throws Exception {
		final HtmlLabel label = new HtmlLabel(null);
		final DialogPanel form = form(label);
		label.loadPage("/html/index.html");
		// loadPage has laid out the page by the time it returns, so its first link is read without
		// a wait.
		assertEquals("Next page", label.firstLink.getText());
		assertEquals(0, form.contentPane.scrollY);
		Emu.key(Canvas.FIRE);
		// FIRE follows the focused first link; firstLink is null while the new page is laid out,
		// so it is polled.
		Emu.waitFor("second page", () -> "Back to the end".equals(firstLink(label)));
		Emu.key(Canvas.FIRE);
		Emu.waitFor("index at its anchor", () -> "Next page".equals(firstLink(label)) && form.contentPane.scrollY > 0);
		// the anchor's line at the top, as far as the page goes
		int line = ((Integer) label.anchors.get("end")).intValue();
		assertTrue(line > 0);
		// Example: with label.y 0, an anchor line of 300, a label 400 high and a pane 150 high,
		// the scroll is min(300, 250) = 250, stopping at the page's end.
		assertEquals(Math.min(label.y + line, label.height - form.contentPane.height), form.contentPane.scrollY);
	}

	@Test
	public void relativeUrlsResolveAgainstThePageShown() throws Exception {
		HtmlLabel label = new HtmlLabel(null);
		// With no page shown yet, a relative URL comes back unchanged.
		assertEquals("a.html", label.resolveUrl("a.html"));
		form(label);
		label.loadPage("/html/index.html");
		// Relative URLs resolve against the directory /html/ of the page shown; ".." climbs one
		// level, "./b/../c.html" collapses, and absolute paths and full URLs pass through
		// unchanged.
		assertEquals("/html/a.html", label.resolveUrl("a.html"));
		assertEquals("/a.html", label.resolveUrl("../a.html"));
		assertEquals("/html/c.html", label.resolveUrl("./b/../c.html"));
		assertEquals("/x/y.html", label.resolveUrl("/x/y.html"));
		assertEquals("/html/index.html#top", label.resolveUrl("#top"));
		assertEquals("http://host.example/p", label.resolveUrl("http://host.example/p"));
	}

	@Test
	public void anUnknownAnchorLeavesThePageWhereItIsAndTheCallbackCanStopALink() throws Exception {
		// The callback answers false; the navigate call below shows that this stops a link.
		HtmlLabel label = new HtmlLabel(() -> false);
		DialogPanel form = form(label);
		label.loadPage("/html/index.html");
		label.goToAnchor("nowhere");
		assertEquals(0, form.contentPane.scrollY);

		HtmlLink.navigate(label, "sub/page.html");
		assertEquals("Next page", label.firstLink.getText());
	}

	@Test
	public void thePartsOfALinkSplitOverLinesChangeStateTogether() throws Exception {
		final HtmlLabel label = new HtmlLabel(null);
		// The link's text is long enough to wrap, so the label splits it into several child
		// widgets.
		label.setHtml("<p>Go <a href='/html/sub/page.html'>one two three four five six seven eight nine ten</a></p>", null, null, false);
		form(label);
		assertTrue(label.children.size() > 1);
		// Only the first part takes focus; the later parts are not focusable.
		assertFalse(label.childAt(1).isFocusable());
		for (int i = 0; i < label.children.size(); i++)
			assertTrue(label.childAt(i).active);
		// Deactivating any one part deactivates all of them.
		label.childAt(0).setActive(false);
		for (int i = 0; i < label.children.size(); i++)
			assertFalse(label.childAt(i).active);
		// Tapping a part that cannot take focus still follows the link.
		Emu.tap(label.childAt(1));
		Emu.waitFor("followed", () -> "Back to the end".equals(firstLink(label)));
	}

	@Test
	public void charReaderGivesThePushedBackCharOnceThenReadsOn() throws Exception {
		CharReader reader = new CharReader(null, new InputStreamReader(new ByteArrayInputStream("ab".getBytes())));
		assertEquals('a', reader.readChar());
		reader.pushback = 'a';
		assertEquals('a', reader.readChar());
		assertEquals('b', reader.readChar());
		assertEquals('\uFFFF', reader.readChar());
	}

	@Test
	public void aRegisteredBitmapFontMeasuresAndDrawsItsChars() throws Exception {
		Emu.app();
		// Start offsets {0, 4, 9} and widths {4, 5, 3} map to the chars "AB ", so "A B" measures 4
		// + 3 + 5.
		ToolkitFont font = ToolkitFont.register("blocks", ToolkitImage.load("/font.png"), new int[] {0, 4, 9}, new int[] {4, 5, 3}, "AB ");
		assertSame(font, ToolkitFont.lookup("blocks"));
		assertEquals(4 + 3 + 5, font.measureText("A B"));
		TextComponent label = new TextComponent("BA?");
		label.getStyle().setFont(font);
		label.getStyle().padding = 0;
		label.setBounds(0, 0, 20, font.getHeight());
		Image image = Image.createImage(20, 4);
		label.paintTree(new GraphicsContext(image.getGraphics()));
		int[] row = new int[20];
		image.getRGB(row, 0, 20, 0, 0, 20, 1);
		for (int i = 0; i < 20; i++)
			assertEquals("pixel " + i, i < 5 ? 0x00ff00 : i < 9 ? 0xff0000 : 0xffffff, row[i] & 0xffffff);
	}
}
